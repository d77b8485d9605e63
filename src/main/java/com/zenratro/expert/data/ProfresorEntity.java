/*
 * Serializable holder for an expert's profile; counts such as fans_num, like_num and comments_num,
 * and every flag, are Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 专家 */
public class ProfresorEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String gender;
	public String introduction;
	public String role; // 3是专家
	public String is_focused; 
	public String is_expert; // 1表示是专家，0表示不是专家
	public String avatar;
	public String babies;
	public String is_pro; // 1是专业玩家
	public String location;
	public String expert_type; // 1非独立 2独立 
	public String tags; // 标签
	public String fans_num;
	public String like_num;
	public String comments_num;
	public String is_recommended;
	public String is_like;
	public String share_link;
	public String background; // 背景图片
	public String share_image;

	/**
	 * books, articles and lectures are single Strings, not typed lists, so any entries inside them
	 * must be parsed by the reader.
	 */
	public String books; // 书籍
	public String articles;
	public String lectures;
	
}

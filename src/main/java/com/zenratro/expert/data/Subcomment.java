/*
 * Serializable holder for one second-level comment: who commented, whom they replied to, the text
 * and time, and an expert flag for each of the two users.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 
 * 二级评论实体类
 */
public class Subcomment implements Serializable {

	private static final long serialVersionUID = 1L;

	public String subcomment_user_name; // 1.
	public String reply_user_name; // 1.
	public String content; // 内容
	public String subcomment_user_id; // 1. 评论人的id
	public String post_subcomment_id; // id
	public String reply_user_id; // 回复人的id
	public String friendly_time; // 友好时间
	/**
	 * This is the only int field, so it reads 0 rather than null when unset, and toString prints
	 * it as a number.
	 */
	public int position; // 位置
	public String subcomment_is_expert; // 1.评论人是否是专家， 1：是 0：不是
	public String reply_is_expert; // 2.回复的人是专家吗， 1：是 0：不是

	@Override
	public String toString() {
		// Prints all ten fields in declaration order.
		return "Subcomment [subcomment_user_name=" + subcomment_user_name
				+ ", reply_user_name=" + reply_user_name + ", content="
				+ content + ", subcomment_user_id=" + subcomment_user_id
				+ ", post_subcomment_id=" + post_subcomment_id
				+ ", reply_user_id=" + reply_user_id + ", friendly_time="
				+ friendly_time + ", position=" + position
				+ ", subcomment_is_expert=" + subcomment_is_expert
				+ ", reply_is_expert=" + reply_is_expert + "]";
	}

}

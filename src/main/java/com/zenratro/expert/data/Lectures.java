/*
 * Serializable holder for one lecture's fields, all Strings, including lecture_time, jump_link and
 * share_link.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 专家 - 讲座 */
public class Lectures implements Serializable {
	private static final long serialVersionUID = 1L;
	public String lecture_id;
	public String cover;
	public String titile;
	public String talker; // 演讲者
	public String location; // 演讲地点
	public String introduction;
	public String lecture_time;
	public String jump_link;
	public String share_link;
}

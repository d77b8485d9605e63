/*
 * Serializable holder for one followed circle; counts such as post_num and follow_num are Strings,
 * not numbers.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 我关注的圈子 */
public class FocusCircle implements Serializable{
	private static final long serialVersionUID = 1L;
	public String circle_id;
	public String name;
	public String introduction;
	public String post_num;// 贴子数量
	public String follow_num;// 关注圈子人数
	public String cover;
}

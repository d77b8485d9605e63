/*
 * Serializable holder for one expert activity item; post, expert, circle and event are plain
 * Strings, not typed objects.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 专家 - 动态 */
public class ProfessorAction implements Serializable {
	private static final long serialVersionUID = 1L;
	public String moment_type;
	public String post;
	public String moment_id;
	public String moment_type_text;
	public String expert;
	public String circle;
	public String event;
	public String moment_time;
	public String moment_friendly_time;
	public String post_isupdata;// 是否追踪其对应的贴子，"1","0"
}

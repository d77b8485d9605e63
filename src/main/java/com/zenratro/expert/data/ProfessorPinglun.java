/*
 * Serializable holder for one expert comment; images, comments_total and both time fields are kept
 * as Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 专家评论
 * 
 *
 */
public class ProfessorPinglun implements Serializable {

	private static final long serialVersionUID = 1L;

	public String expert_comment_id;
	public String images;
	public String content;
	public String author;
	public String friendly_time;
	public String commented_at;
	public String comments_total;

	
}

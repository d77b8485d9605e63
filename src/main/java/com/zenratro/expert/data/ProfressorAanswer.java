/*
 * Serializable holder for one consult entry: question and answer texts, their times, like_num and
 * is_like, all Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 专家 - 提问 */
public class ProfressorAanswer implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String tag;
	public String author;
	public String issue_at;
	public String issue;
	public String answer_at;
	public String answer;
	public String like_num;
	public String consult_id;
	public String is_like;


}

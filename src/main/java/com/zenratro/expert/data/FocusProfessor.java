/*
 * Serializable holder for one followed expert's profile fields, every one a String, including
 * flags such as is_focused and is_pro.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 我关注的专家 */
public class FocusProfessor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String tags;
	public String gender;
	public String expert_type;
	public String role;
	public String is_expert;
	public String avatar;
	public String is_focused;
	public String is_pro;
	public String location;
}

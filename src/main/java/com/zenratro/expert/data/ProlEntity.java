/*
 * Serializable holder whose fields are a subset of ProfresorEntity's plus cover, all Strings.
 * Flags such as is_focused and is_recommended stay textual.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 话题 */
public class ProlEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String gender;
	public String introduction;
	public String role;
	public String is_focused;
	public String is_expert;
	public String avatar;
	public String cover;
	public String is_pro;
	public String location;
	public String expert_type;
	public String tags;
	public String like_num;
	public String is_recommended;
}

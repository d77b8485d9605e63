/*
 * Serializable holder for a message sender's user fields, all Strings, including is_expert, is_pro
 * and role.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 消息 - 用户信息 */
public class SmsFromEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String user_id;
	public String name;
	public String gender;
	public String is_expert;
	public String avatar;
	public String is_pro;
	public String location;
	public String role;
}

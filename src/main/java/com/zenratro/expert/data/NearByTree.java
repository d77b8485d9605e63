/*
 * Serializable holder for one map marker's user fields. distance and flags such as is_focused and
 * is_pro are Strings that callers must parse.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * v2版以前的地图标记
 * 
 *
 */
public class NearByTree implements Serializable {
	private static final long serialVersionUID = 1L;

	public String user_id;
	public String name;
	public String gender;
	public String is_focused;
	public String is_expert;
	public String role;
	public String avatar;
	public String is_pro;
	public String location;
	public String distance;
	public String babies;

}

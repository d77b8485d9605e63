/*
 * Holds one about entry's title, cover, state, time, owner and group fields as public strings,
 * with a fixed serialVersionUID.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 关于实体
 */

public class VoiceAbout implements Serializable {
	private static final long serialVersionUID = 1L;
	public String uname;
	public String expert;
	public String title;
	public String cover;
	public String stime;
	public String state;
	public String image;
	public String uid;
	public String mid;
	public String mtype;
	public String gid;
	public String gname;
	public String htime;
	public String vid;
}

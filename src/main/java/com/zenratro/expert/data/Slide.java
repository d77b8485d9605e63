/*
 * Serializable holder for one slide's display and jump data; jumpto and jumptype are Strings for
 * the caller to interpret.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 圈子 - 推荐状态栏
 * 
 *
 */
public class Slide implements Serializable {

	private static final long serialVersionUID = 1L;

	public String owner;
	public String cover;
	public String title;
	public String stime;
	public String expert;
	public String state;
	public String jumpto;
	public String jumptype;
	public String slide_id;

}

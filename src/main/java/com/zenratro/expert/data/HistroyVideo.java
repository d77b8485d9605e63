/*
 * Serializable holder of seven String fields for one history video entry.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 本地保存的历史播放纪录视频
 * 
 *
 */
public class HistroyVideo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String stime;
	public String title;
	public String cover;
	public String vid;
	public String share;
	public String next;
	public String gifts;
}

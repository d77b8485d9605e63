/*
 * Describes one local media file; path, size and duration are private fields, while url and thumb
 * are public strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 本地媒体文件实体
 */

public class VoiceSource implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String path;
	private String album;
	private String title;
	private long size;
	private long duration;
	private String mimeType;
	private String displayName;
	private String artist;
	public static String type; //类型 1 text/plain 0 image/jpg
	public String url;
	public String thumb;
}

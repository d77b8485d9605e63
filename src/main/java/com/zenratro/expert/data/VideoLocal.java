package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 本地视频 (媒体库)
 */
public class VideoLocal implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 媒体库 _ID */
	public int id;
	public String path;
	/** 时长 (毫秒) */
	public long duration;
	/** 大小 (字节) */
	public long size;
}

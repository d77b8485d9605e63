/*
 * Holds one answer record, with its question, asker, answering teacher and playback fields, as
 * public strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈说回答数
 */

public class VoiceAnswer implements Serializable {
	private static final long serialVersionUID = 1L;
	public String avatar;
	public String act;
	public String qid;
	public String snm;
	public String que;
	public String qat;
	public String owner;
	public String name;
	public String lat;
	public String lid;
	public String lurl;
	public String lname;
	public String lnum;
	public String vid;
	//视频播放
	public String stime;
	public String url;
	public String endtime;
	@Override
	public String toString() {
		// Prints all seventeen fields in declaration order; a null field shows as null.
		return "VoiceAnswer [avatar=" + avatar + ", act=" + act + ", qid="
				+ qid + ", snm=" + snm + ", que=" + que + ", qat=" + qat
				+ ", owner=" + owner + ", name=" + name + ", lat=" + lat
				+ ", lid=" + lid + ", lurl=" + lurl + ", lname=" + lname
				+ ", lnum=" + lnum + ", vid=" + vid + ", stime=" + stime
				+ ", url=" + url + ", endtime=" + endtime + "]";
	}
}

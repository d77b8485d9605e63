package com.zenratro.expert.data;

import java.io.Serializable;

/**
 *  v3 视频会议 成员
 *
 */
public class MeetingExpert implements Serializable {
	/**
	 * MeetingServer matches members by speaker and compares role, online and isspeak as the
	 * strings "1" and "0".
	 */
	private static final long serialVersionUID = 1L;
	/** 头像*/
	public String avatar;
	/** 名字*/
	public String name;
	/** id*/
	public String uid;
	/** 1:主播 2:非主播*/
	public String role;
	/** 手机 账号  耳机 speaker*/
	public String speaker;
	/** 0下线 1上线*/
	public String online;
	/**  0禁言 1未禁言*/
	public String isspeak;
	/** 0非签麦 1:签麦*/
	public String isqianmai;
	/** 1:主持人已点选 (送麦)*/
	public String isClick;

	@Override
	public String toString() {
		return "MeetingExpert{" +
				"avatar='" + avatar + '\'' +
				", name='" + name + '\'' +
				", uid='" + uid + '\'' +
				", role='" + role + '\'' +
				", speaker='" + speaker + '\'' +
				", online='" + online + '\'' +
				", isspeak='" + isspeak + '\'' +
				", isqianmai='" + isqianmai + '\'' +
				'}';
	}
}

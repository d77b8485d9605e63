/*
 * Plain holder of a streaming server's connection, playback and audience fields, all Strings.
 * Unlike the other classes here, it does not implement Serializable.
 */
package com.zenratro.expert.data;

/**
 * v2 网络视频服务器地址
 * 
 *
 */
public class SourceServer {
	/** IP服务器地址*/
	public String server;
	/** 推流地址 - 时间戳*/
	public String uid;
	/** 播主推流地址 */
	public String url;
	/** 服务器名称*/
	public String name;
	/** 密码*/
	public String pwd;
	/** 端口号*/
	public String port;
	/** 播放地址*/
	public String point;
	/**  播放权限 0有权限 1没有权限*/
	public String auth;
	/** RTMP播放授权地址*/
	public String token;
	/** 观看人数*/
	public String total_listeners;

	@Override
	public String toString() {
		// Prints all ten fields, pwd and token included.
		return "SourceServer{" +
				"server='" + server + '\'' +
				", uid='" + uid + '\'' +
				", url='" + url + '\'' +
				", name='" + name + '\'' +
				", pwd='" + pwd + '\'' +
				", port='" + port + '\'' +
				", point='" + point + '\'' +
				", auth='" + auth + '\'' +
				", token='" + token + '\'' +
				", total_listeners='" + total_listeners + '\'' +
				'}';
	}
	
	
}

package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 私信详情 (一条消息)
 */
public class SmsDetailEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public String message_id;
	public String content;
	/** yyyy-MM-dd HH:mm:ss */
	public String created_at;
	public String friendly_send_time;
	public String image;
	/** 0未读 1已读 */
	public String is_readed;
	/** 0文字 1图片 2语音 */
	public String msg_type;
	public String voice;
	/** 本地语音文件 */
	public String voice_filename;
	/** 语音时长 (毫秒) */
	public String voice_length;
	/** 是否为本人发送 */
	public boolean is_sender;

	public boolean getIs_sender() {
		return is_sender;
	}
}

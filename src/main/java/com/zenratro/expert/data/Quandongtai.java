/*
 * Serializable holder of a post String, a notify_time String and an is_readed flag String.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 
 * 圈动态 实体类
 */
public class Quandongtai implements Serializable {

	private static final long serialVersionUID = 1L;

	public String post; // 帖子
	public String notify_time; // 动态与服务器的时间差，自己看下，如果是秒科以正常显示时间
	public String is_readed; // 判断帖子此前是否已读过 1/0

}

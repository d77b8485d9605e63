/*
 * Holds a detail page intro: its title, time and text.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈列表详情简介实体
 */

public class VoiceIntro  implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String stime;
	public String intro;
}

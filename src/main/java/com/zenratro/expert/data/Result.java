/*
 * Serializable holder for a server reply: res, state, msg and data, plus voice_time and
 * consults_total, all as Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 服务器返回的信息
 * 
 * 
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	public String res;
	public String state;
 	public String voice_time;
 	public String consults_total;
	public String msg;
	public String data;

}

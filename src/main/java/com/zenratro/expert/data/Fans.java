/*
 * Serializable holder of three String fields; fans_num stays text and must be parsed before use as
 * a count.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 粉丝信息 */
public class Fans implements Serializable {
	private static final long serialVersionUID = 1L;
	public String badges;
	public String version;
	public String fans_num;
}

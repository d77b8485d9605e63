/*
 * Serializable holder of a url String and a desc String.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 轮播图 */
public class Shuffling implements Serializable {
	private static final long serialVersionUID = 1L;
	public String url;
	public String desc;
}

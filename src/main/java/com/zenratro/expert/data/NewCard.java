/*
 * Serializable holder of a notice title and content, both Strings, with a toString that prints
 * both.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 通知的信息
 * 
 *
 */
public class NewCard implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String content;

	@Override
	public String toString() {
		return "NewCard [title=" + title + ", content=" + content + "]";
	}
	
}

/*
 * Serializable holder of two Strings, SortType and SortIndex; SortIndex is text, not an int.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 排行榜
 * 
 *
 */
public class Sort implements Serializable {
	private static final long serialVersionUID = 1L;
	public String SortType;
	public String SortIndex;
}

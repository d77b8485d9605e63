/*
 * Serializable holder of an image url and its thumb, both Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 图片
 * 
 *
 */

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	public String thumb;
	
	@Override
	public String toString() {
		return "Photo [url=" + url + ", thumb=" + thumb + "]";
	}
	


}

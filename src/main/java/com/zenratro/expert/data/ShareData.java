/*
 * Serializable holder of title, desc, imgurl, shareurl, durl and dtype, all Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 分享数据 */
public class ShareData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String desc;
	public String imgurl;
	public String shareurl;
	public String durl;
	public String dtype;
}

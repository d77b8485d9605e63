/*
 * Holds one video item's display, jump and share fields as public strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Video implements Serializable{
	private static final long serialVersionUID = 1L;
	public String introduction; // 启动时画面
	public String url; // 跳转分类页面
	public String video_id; // 跳转Id
	public String cover; // 封面链接
	public String title; // 封面文字
	public String created_at;
	public String share_cover;
	public String share_image;
	public String share_link;

	@Override
	public String toString() {
		// Prints only introduction, url, video_id, cover and title; the share fields and
		// created_at are not shown.
		return "Video [introduction=" + introduction + ", url=" + url
				+ ", video_id=" + video_id + ", cover=" + cover + ", title="
				+ title + "]";
	}
}

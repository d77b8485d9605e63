/*
 * Serializable holder for one followed post. Flags such as is_latest, is_selected and has_images,
 * and comment_count too, are all kept as Strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 我关注的帖子
 * 
 *
 */
public class FocusPost implements Serializable {
	private static final long serialVersionUID = 1L;
	public String circle_id;
	public String post_id;
	public String title; 
	public String updated_at; 
	public String friendly_time;
	public String is_latest;
	public String status;
	public String is_selected;
	public String author;
	public String images;
	public String content;
	public String comment_count;
	public String share_link;

	public String share_cover;
	public String has_images;
}

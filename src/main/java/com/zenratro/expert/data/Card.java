/*
 * Serializable record for one post, holding author details, title, text, comment count and flags,
 * all as strings, with a toString for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Card implements Serializable {

    private static final long serialVersionUID = 1L;
    public String status;
    public String author;
    public String user_id;
    public String name;
    public String gender;
    public String role;
    public String location;
    public String avatar;
    public String title;
    public String updated_at;
    public String content;
    public String post_id;
    public String comment_count;
    public String friendly_time;
    /**
     * has_images and the is_ fields are strings rather than booleans, so callers compare their
     * text values.
     */
    public String has_images;
    public String is_latest;
    public String is_selected;
    public String is_top;

    @Override
    public String toString() {
        return "Card [status=" + status + ", author=" + author + ", user_id="
                + user_id + ", name=" + name + ", gender=" + gender + ", role="
                + role + ", location=" + location + ", avatar=" + avatar
                + ", title=" + title + ", updated_at=" + updated_at
                + ", content=" + content + ", post_id=" + post_id
                + ", comment_count=" + comment_count + ", friendly_time="
                + friendly_time + ", has_images=" + has_images + ", is_latest="
                + is_latest + ", is_selected=" + is_selected + "]";
    }

}

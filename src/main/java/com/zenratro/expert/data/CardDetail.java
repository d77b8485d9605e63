/*
 * Serializable detail record for one topic post in a circle, all fields kept as strings, with a
 * toString that prints every field for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class CardDetail implements Serializable {

    /**
     * Kept fixed so serialized copies stay compatible after field changes.
     */
    private static final long serialVersionUID = 1L;
    public String status;// 是否点赞
    public String author;// 作者ID,

    public String head_photo;// 圈子的头像链接
    public String type;// 类型, 比如线下聚会, 问对不停，等
    public String name;// 圈子名
    public String title;// 话题标题
    public String updated_at;// 创建时间
    public String content;// 主题帖
    public String comment_count;// 主题帖下面 评论数
    public String circle;// 圈子
    public String id;// 主题帖id


    @Override
    public String toString() {
        return "CardDetail [status=" + status + ", author=" + author
                + ", head_photo=" + head_photo + ", type=" + type + ", name="
                + name + ", title=" + title + ", updated_at=" + updated_at
                + ", content="
                + content + ", comment_count=" + comment_count + ", circle="
                + circle + ", id=" + id
                + "]";
    }

}

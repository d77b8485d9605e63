/*
 * Serializable comment with the commenter's profile fields inlined. Its images are held both as
 * the string images and as a list of Photo objects, and toString prints every field.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

public class CommentImage implements Serializable {

    /**
     * Kept fixed so serialized copies stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;
    public String content;// 评论内容,

    public String commented_at;// 评论创建时间, 友好形式,
    public String video_comment_id;// 评论ID,
    public String user_id;// 用户的id ,
    public String name;// 用户的名字 ,
    public String gender;//用户的性别,
    public String is_expert;// 是否是专家,
    public String role;// 专家, 专家时才在显示,
    public String avatar;// 专家头像, 专家时才有,
    public String is_pro;// 是否 PRO 认证用户,
    public String location;//  位置

    public String images;// 评论图片链接
    public String author;// 回复数据组
    public String friendly_time;//友好时间
    /**
     * The field is public, and getPhotos and setPhotos read and write it directly with no copying.
     */
    public List<Photo> photos;//多张图片

    @Override
    public String toString() {
        return "CommentImage [content=" + content + ", commented_at="
                + commented_at + ", video_comment_id=" + video_comment_id
                + ", user_id=" + user_id + ", name=" + name + ", gender="
                + gender + ", is_expert=" + is_expert + ", role=" + role
                + ", avatar=" + avatar + ", is_pro=" + is_pro + ", location="
                + location + ", images=" + images + ", author=" + author
                + ", friendly_time=" + friendly_time + ", photos=" + photos
                + "]";
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }
}

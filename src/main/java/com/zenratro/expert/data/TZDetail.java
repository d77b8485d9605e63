/*
 * Carries one post's detail as a serializable bean: scalar fields hold the post's text, flags and
 * counts, and three object fields hold the author, the comment list and the image list. Every
 * field is public, so callers may use it directly or through the getters and setters, which read
 * and write the same fields.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 帖子详情bean
 */

public class TZDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public String status;
    public String has_images; //1有图片 0没有图片
    public String is_selected; //1精选 0普通帖
    public String comment_count; //帖子评论数
    public String  images;
    public String title;
    /**
     * Kept as a string of Unix time, so it must be parsed before any arithmetic or ordering.
     */
    public String created_at; //unixtimestamp
    public String  updated_at;
    public  String content;
    public String  post_id;
    public String is_latest; //是否为最新帖子
    public String  friendly_time; //格式化时间
    ////////分享
    public String author;
    public String share_link; //分享链接
    public String share_image; //分享图片


    /**
     * The getters and setters hand back and store the caller's own object or list, so changes made
     * through a returned list show up in this bean.
     */
    public Author getmAuthor() {
        return mAuthor;
    }

    public void setmAuthor(Author mAuthor) {
        this.mAuthor = mAuthor;
    }


    public List<CardComment> getmImages() {
        return mImages;
    }

    public void setmImages(List<CardComment> mImages) {
        this.mImages = mImages;
    }

    public Author mAuthor;


    public ArrayList<CardComment> getmCardComments() {
        return mCardComments;
    }

    public void setmCardComments(ArrayList<CardComment> mCardComments) {
        this.mCardComments = mCardComments;
    }

    /**
     * Declared as ArrayList, unlike mImages, so its setter only accepts an ArrayList.
     */
    public ArrayList<CardComment> mCardComments;


    public List<CardComment> mImages;



    @Override
    public String toString() {
        // Prints under the label CardDetail; created_at, author and the two share fields are not
        // included.
        return "CardDetail [status=" + status + ", has_images=" + has_images
                + ", is_selected=" + is_selected + ", title=" + title
                + ", updated_at=" + updated_at + ", content=" + content
                + ", post_id=" + post_id + ", comment_count=" + comment_count
                + ", images=" + images+", is_latest=" + is_latest+", friendly_time=" +friendly_time
                +", mAuthor=" +mAuthor
                +", mCardComments=" +mCardComments
                +", mImages=" +mImages+ "]";
    }
}

/*
 * Serializable comment on a post. Alongside the string fields subcomments and author, it holds a
 * list of Subcomment objects and an Author object, and offers getters and setters for those two.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

public class CardComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;// 评论内容,
    public String friendly_time;// 评论创建时间, 友好形式,
    public String post_comment_id;// 评论ID,
    public String subcomments_total;// 评论回复数,
    public String author;// 评论作者,

    /**
     * position and url are public fields that toString does not print.
     */
    public int position;
    public String url;// 评论图片链接

    /**
     * The string form of the replies is kept next to mSubcomments; this class does not convert one
     * into the other.
     */
    public String subcomments;// 回复数据组

    public List<Subcomment> mSubcomments;
    public Author mAuthor;// 作者信息

    public List<Subcomment> getmSubcomments() {
        return mSubcomments;
    }

    public void setmSubcomments(List<Subcomment> mSubcomments) {
        this.mSubcomments = mSubcomments;
    }

    public Author getmAuthor() {
        return mAuthor;
    }

    public void setmAuthor(Author mAuthor) {
        this.mAuthor = mAuthor;
    }

    @Override
    public String toString() {
        return "CardComment [content=" + content + ", friendly_time="
                + friendly_time + ", post_comment_id=" + post_comment_id
                + ", subcomments_total=" + subcomments_total + ", author="
                + author
                + ", subcomments=" + subcomments + ", mSubcomments="
                + mSubcomments + ", mAuthor=" + mAuthor + "]";
    }


}

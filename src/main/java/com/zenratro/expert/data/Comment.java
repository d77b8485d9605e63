/*
 * Serializable comment record holding its text, the parent post id, its own id and author, plus a
 * toString for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String content;//留言内容
    public String post;//发帖（评论）的ID
    public String id;//评论ID
    public String author;

    @Override
    public String toString() {
        return "Comment [content=" + content + ", post=" + post + ", id=" + id
                + ", author=" + author + "]";
    }

}

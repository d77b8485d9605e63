/*
 * Serializable holder for one article's fields, all kept as strings, with no behavior of its own.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 文章实体类.
 */
public class Articles implements Serializable {

    private static final long serialVersionUID = 1L;
    public String titile;
    public String introduction;
    public String article_id;
    public String share_link;
    public String cover;
    public String published_at;
    public String jump_link;
}

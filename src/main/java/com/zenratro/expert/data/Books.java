package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 书籍.
 */
public class Books implements Serializable {

    /**
     * All fields are strings, including page_num, so numeric use needs parsing first.
     */
    private static final long serialVersionUID = 1L;
    public String book_id;//书籍的ID
    public String title;//书籍名字
    public String writer;//书籍的作者
    public String publisher;//出版社
    public String introduction;//书籍的简介
    public String share_link;//分享的连接
    public String page_num;//页码
    public String cover;//封面
    public String published_at;//出版时间
    public String jump_link;//显示的连接
}

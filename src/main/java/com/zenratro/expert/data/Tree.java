/*
 * Holds one index entry, an event with place, price, sharing and jump data, as public string
 * fields that are filled and read directly. Numbers such as distance, price, coordinates and flags
 * stay as text, so callers convert them before use.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * index 数据
 */

public class Tree implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized copies readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    public String distance; //距离 单位km
    public String event_time; //时间字符串
    public String title; //标题
    public String event_id; //离线事件id
    public String is_focused; //是否收藏 0否 1是
    /**
     * Being text, a check for a free event depends on the exact string, since "0" and "0.00"
     * differ as strings.
     */
    public String price; //价格 0免费 若>0为收费 详见requires price_id字段
    public String cover; //封面
    public String longitude; //经度
    public String introduction; //介绍 H5字符串
    public String comment_count; //事件评论数
    public String intro_link; //介绍链接 跳转网页 留空 不跳
    public String contact; //通知手机号
    public String latitude; //纬度
    public String event_address; //事件地址
    public String share_link; //分享链接 留空 不跳
    public String share_image; //分享图标
    public String discount1; //活动说明
    public String discount2; //折扣优惠
    public String price_id; //价格id 若为离线事件 不为空
    public String top; //置顶 0 不置顶 1 置顶
    public String jump_url;//专家课堂点击跳转地址
    public String etype; //等于3的时候是新版本

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null prints as title='null' and an empty value
        // as title='', letting unset and empty fields be told apart.
        return "Tree{" +
                "distance='" + distance + '\'' +
                ", event_time='" + event_time + '\'' +
                ", title='" + title + '\'' +
                ", event_id='" + event_id + '\'' +
                ", is_focused='" + is_focused + '\'' +
                ", price='" + price + '\'' +
                ", cover='" + cover + '\'' +
                ", longitude='" + longitude + '\'' +
                ", introduction='" + introduction + '\'' +
                ", comment_count='" + comment_count + '\'' +
                ", intro_link='" + intro_link + '\'' +
                ", contact='" + contact + '\'' +
                ", latitude='" + latitude + '\'' +
                ", event_address='" + event_address + '\'' +
                ", share_link='" + share_link + '\'' +
                ", share_image='" + share_image + '\'' +
                ", discount1='" + discount1 + '\'' +
                ", discount2='" + discount2 + '\'' +
                ", price_id='" + price_id + '\'' +
                ", top='" + top + '\'' +
                ", jump_url='" + jump_url + '\'' +
                ", etype='" + etype + '\'' +
                '}';
    }
}

/*
 * Holds one index item for the voice section: video, presenter, group, price and jump data, plus
 * counts such as listener and video totals, all as public strings.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 听妈妈说索引实体
 */

public class VoiceIndex implements Serializable {
    /**
     * No serialVersionUID is declared, so Java derives one from the class shape; adding or
     * removing a field changes it, and copies serialized before the change no longer read back.
     */
    public String name;
    public String vid;
    public String expert;
    public String title;//视频大标题
    public String owner;//专家头像
    public String cover;//v1视频封面
    public String jumpto;//跳转的页面
    public String state;
    public String stime;
    public String image;
    public String price;//v1
    public String price2;//v2
    public String jump;//跳转
    public String jumptype;//跳转类型
    public String avatar;//专家头像
    public String mtype;
    public String uname;//视频大标题
    public String gname;//小组名称
    public String mid;
    public String gid;
    public String htime;
    public String total_listeners; // 听众数
    public String p_num;// 首页补位按钮数
    public String v1_num; //v1 视频数
    public String v2_num; //v2 视频数
    public String circle_id; //圈子id
    @Override
    public String toString() {
        // Prints all 26 fields but in an order of its own, starting with vid, so search the output
        // by field name rather than by position.
        return "VoiceIndex{" +
                "vid='" + vid + '\'' +
                ", v1_num='" + v1_num + '\'' +
                ", jumptype='" + jumptype + '\'' +
                ", circle_id='" + circle_id + '\'' +
                ", owner='" + owner + '\'' +
                ", p_num='" + p_num + '\'' +
                ", name='" + name + '\'' +
                ", expert='" + expert + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", jumpto='" + jumpto + '\'' +
                ", state='" + state + '\'' +
                ", v2_num='" + v2_num + '\'' +
                ", stime='" + stime + '\'' +
                ", image='" + image + '\'' +
                ", price='" + price + '\'' +
                ", price2='" + price2 + '\'' +
                ", jump='" + jump + '\'' +
                ", avatar='" + avatar + '\'' +
                ", mtype='" + mtype + '\'' +
                ", uname='" + uname + '\'' +
                ", gname='" + gname + '\'' +
                ", mid='" + mid + '\'' +
                ", gid='" + gid + '\'' +
                ", htime='" + htime + '\'' +
                ", total_listeners='" + total_listeners + '\'' +
                '}';
    }
}

/*
 * Plain serializable record of a user's public profile, each field a string, with a toString that
 * prints every field for logging.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime computes one from the class shape.
 */
public class Author implements Serializable {

    public String user_id;//用户的 Uid
    public String name;//用户的名字
    public String gender;//用户的性别
    public String is_focused;///是否关注
    public String is_expert;//是否是专家
    public String role;//专家
    public String avatar;//专家头像
    public String is_pro;//是否 认证
    public String location;//地址

    @Override
    public String toString() {
        return "Author [user_id=" + user_id + ", name=" + name + ", gender="
                + gender + ", is_focused=" + is_focused + ", is_expert="
                + is_expert + ", role=" + role + ", avatar=" + avatar
                + ", is_pro=" + is_pro + ", location=" + location + "]";
    }

}

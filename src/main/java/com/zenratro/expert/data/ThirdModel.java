/*
 * Holds one third-party login's data as public string fields, with type telling which provider it
 * came from.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 第三方登录实体
 */

public class ThirdModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String type; //1 微信 2 QQ
    /**传参使用*/
    public String openid;
    /**传参使用*/
    public String gender;
    /**退出登陆，绑定第三方使用*/
    public String avatar;
    /**退出登陆，绑定第三方使用*/
    public String name;
    /**退出登陆，绑定第三方使用*/
    public String thirdId;
    @Override
    public String toString() {
        // Null fields print as the text null, e.g. an unset gender shows gender=null.
        return "ThirdModel [type=" + type + ", openid=" + openid
                + ", gender=" + gender + ", avatar=" + avatar + ", name=" + name
                + ", thirdId=" + thirdId + "]";
    }
}

package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so adding or renaming a field changes the derived one. This
 * class has ConsultItem's fields except expert_name and expert_avatar.
 */
public class ExpertEntity implements Serializable {
    public String expert_type;// 专家类型, 随着更多类型的专家加入, 此字段比表需要增加比如视听课
    public String is_today_expert;//是否是今日专家
    public String tags ;//", 参照手机上tag使用的传字符串方式",
    public String city_id;// 1, 城市代号,
    public String cover ;//", 个人首页封面",
    public String comments_num;//评论数,
    public String city_name ;//":" 北京", 城市名,
    public String like_num ;//", 此专家的被赞的总数量,
    public String background ;//", 背景图地址",
    public String share_image ;//", 分享时生成的图片地址",
    public String province_id ;//",省份代号,
    public String is_like;//", 是否关注了这个专家",
    public String category ;//", 类别, 暂时会专家只能输入一个类别, 但此处用list做更合理",
    public String user_id ;//", 专家ID,可结合接口GET, /users/:id获取专家头像昵称等信息",
    public String name ;//", 专家昵称 type是expert时才有",
    public String introduction ;//": 个人介绍
    public String gender ;//": "men", 先不用管type是user时才有的字段",
    /**
     * "1" means followed and "0" means not followed. Compare with equals, since the value is a
     * string.
     */
    public String is_focused ;// 是否关注  : 1, 此专家是否被我关注, 1为关注了 0为没有关注",
    public String location ;// 城市  : "",
    public String is_expert ;// 是否是专家  : 3, 先不用管type是user时才有的字段",
    public String role ;// 专家  : "女大夫 20分钟前活跃", 背后可生成生生不息: 女大夫 20分钟前活跃",
    public String avatar ;// 专家头像  : 头像,
    public String is_pro ;// 是否pro 认证  : 0, type是user时才有, 并直接显示在权头像上",
    public String is_recommended ;//是否是推荐专家
    public String fans_num ;//粉丝数目
    public String share_link ;//分享链接
    public String province_name ;//              //省份名


    /**
     * Prints every field, so keep it in step when fields are added.
     */
    @Override
    public String toString() {
        return "ExpertEntity [expert_type=" + expert_type
                + ", is_today_expert=" + is_today_expert + ", tags=" + tags
                + ", city_id=" + city_id + ", cover=" + cover
                + ", comments_num=" + comments_num + ", city_name=" + city_name
                + ", like_num=" + like_num + ", background=" + background
                + ", share_image=" + share_image + ", province_id="
                + province_id + ", is_like=" + is_like + ", category="
                + category + ", user_id=" + user_id + ", name=" + name
                + ", introduction=" + introduction + ", gender=" + gender
                + ", is_focused=" + is_focused + ", location=" + location
                + ", is_expert=" + is_expert + ", role=" + role + ", avatar="
                + avatar + ", is_pro=" + is_pro + ", is_recommended="
                + is_recommended + ", fans_num=" + fans_num + ", share_link="
                + share_link + ", province_name=" + province_name + "]";
    }

}

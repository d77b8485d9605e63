/*
 * Serializable profile entry for a user or an expert. Most fields are strings that the inline
 * notes tie to one kind of entry, and many are left as empty strings for the other kind. No field
 * in this class records the kind itself. toString prints every field, including the two declared
 * at the end of the class.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

public class ConsultItem implements Serializable {
    /**
     * Keep this value unchanged while the field set stays compatible, so serialized copies can
     * still be read.
     */
    private static final long serialVersionUID = 1L;
    public String user_id;//专家ID,可结合接口GET, /users/:id获取专家头像昵称等信息,
    public String name;//专家昵称 type是expert时才有,
    public String gender;//", 先不用管type是user时才有的字段",
    public String is_expert;//", 先不用管type是user时才有的字段",
    public String role;//", 背后可生成生生不息: 女大夫 20分钟前活跃",
    public String avatar;//", 专家头像, type是user或expert都有",
    public String is_pro;//", type是user时才有,并直接显示在权头像上",
    public String location;//", type是user或expert都有并显示在昵称后面",

    public String comments_num;//: 评论数，
    public String share_link;// type是expert时才有为空字符串, 专家个人页面url时手机在如app里打开, app弹出分享界面，分享对应的数据时带上

    public String city_id;// "1", type是expert时才有为空字符串, 城市代号,
    public String background;// "", 没有就是为空字符串, 背景图地址，
    public String city_name;// "北京",type是expert时才有为空字符串, 城市名,
    public String tags;// "宝爸, 清华, 北京大学",type是expert时才有为空字符串, 参照手机上tag使用的传字符串方式
    public String province_id;// "1",type是expert时才有为空字符串, 省份代号,
    public String province_name;// "北京",type是expert时才有为空字符串, 省份名,
    public String category;// "心理学",type是expert时才有为空字符串, 类别, 暂时会专家只能输入一个类别，但此处用list做更合理,
    public String is_like;//": "0",type是expert时才有为空字符串, 是否关注了这个专家,
    public String cover;// type是expert时才有为空字符串, 个人首页封面,
    public String expert_type;// "问答",type是expert时才有的字段，专家类型列表见上方, 随着更多类型的专家加入，此字段比表需要增加比如视听课(下同),
    public String like_num;// "10",type是expert时才有为空字符串, 此专家的被赞的总数量,
    public String is_today_expert;// 0, 是否是今日专家, 没有就用0表示,
    public String is_recommended;// 0, 是否是推荐专家, 没有就用0表示,
    public String fans_num;////type是expert时才有为空字符串, 粉丝数目,
    public String expert_name;// type是expert时才有为空字符串, 视听课数据表中视听课名字段
    public String expert_avatar;// type是expert时才有为空字符串, 视听课数据表中视听课图片链接,
    /**
     * is_focused has no note of its own and is stored as a string like the other flag fields.
     */
    public String is_focused;

    /**
     * Output order differs from declaration order. Every one of the class's fields appears once.
     */
    @Override
    public String toString() {
        return "ConsultItem [user_id=" + user_id + ", name=" + name + ", gender="
                + gender + ", is_expert=" + is_expert + ", role=" + role
                + ", avatar=" + avatar + ", is_pro=" + is_pro + ", location="
                + location + ", share_image=" + share_image + ", introduction="
                + introduction + ", is_focused=" + is_focused + ", share_link="
                + share_link + ", city_id=" + city_id + ", background="
                + background + ", city_name=" + city_name + ", province_id="
                + province_id + ", province_name=" + province_name
                + ", category=" + category + ", is_like=" + is_like
                + ", tags=" + tags + ", cover=" + cover + ", comments_num="
                + comments_num + ", expert_type=" + expert_type
                + ", like_num=" + like_num + ", is_today_expert="
                + is_today_expert + ", is_recommended=" + is_recommended
                + ", fans_num="
                + fans_num + ", expert_name=" + expert_name + ", expert_avatar="
                + expert_avatar + "]";
    }

    /**
     * This field is declared below toString. Java lets instance methods use fields declared
     * anywhere in the class body, so its position here has no effect.
     */
    public String introduction;// type是expert时才有为空字符串, 个人介绍,
    public String share_image;// "",type是expert时才有为空字符串, 分享时生成的图片地址,
}

package com.zenratro.expert.data;

import java.io.Serializable;

/**
 * 用户信息实体
 */

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String user_id;/**用户id 联网请求的凭证， 必须*/
	public String name;/**用户昵称*/
	public String babies;/**宝宝信息 {"name""gender""dob"}*/
	public String introduction;/**简介*/
	/**
	 * No code 2 is listed, so a value of "2" matches none of the documented cases.
	 */
	public String gender;// 0(男)1(女) 3(未知)--------用户个人信息使用
	public String is_focused;/**是否关注了该账号用户，0或1*/
	public String new_user;/**新用户标记*/
	public String is_expert;/**账号是否为专家账号，0或1*/
	public String role;/**角色*/
	public String avatar;/**用户头像*/
	public String background;/**个人页背景图*/
	public String sesstoken;/**未加密原始token串 联网请求必须使用*/
	public String is_pro; //是否专业版用户
	public String location; //地理位置
	public String city_id,province_id,city_name,province_name;
	public String third_login;	// 第三方字段 1 已绑定 0 未绑定  用于展示个人信息中绑定/已绑定字段
	/**
	 * The key match is case-sensitive, so renaming this field to postMaster leaves it unfilled.
	 */
	public String PostMaster;	//判断用户是否为帖子师  0  不是 1 是帖子师  Postmaster 需大写 否则不生效
	public String easemob;		//是否在环信自动登陆
	@Override
	public String toString() {
		return "UserInfo [user_id=" + user_id + ", name=" + name
				+ ", babies=" + babies + ", introduction=" + introduction
				+ ", gender=" + gender + ", is_focused=" + is_focused
				+ ", new_user=" + new_user + ", is_expert=" + is_expert
				+ ", role=" + role + ", avatar=" + avatar + ", background="
				+ background + ", sesstoken=" + sesstoken + ", is_pro="+is_pro
				+ ", location=" + location + ", city_id=" + city_id
				+ ", province_id=" + province_id
				+ ", city_name=" + city_name
				+ ", province_name=" + province_name
				+ ", third_login=" + third_login
				+ ", PostMaster=" + PostMaster
				+ ", easemob=" + easemob
				+"]";
	}
}

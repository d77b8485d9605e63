/*
 * Serializable holder for one followed event. All fields, including latitude, longitude, distance
 * and event_time_list, are Strings that callers must convert themselves.
 */
package com.zenratro.expert.data;

import java.io.Serializable;

/** 我关注的活动 */
public class FocusAction implements Serializable{
	private static final long serialVersionUID = 1L;
	public String title;
	public String cover;
	public String is_focused;
	public String event_id;
	public String introduction;
	public String event_time;// 开始时间
	public String contact; // 联系人
	public String event_address;
	public String price;
	public String share_link;
	public String intro_link;
	public String event_time_list;
	public String distance; // 距离
	public String latitude; // 纬度
	public String longitude; // 经度
}

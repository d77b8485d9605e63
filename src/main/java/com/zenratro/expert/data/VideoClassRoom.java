/*
 * Holds one video classroom's detail: schedule, purchase state and counts, presenter, group and
 * listener data, plus two lists, the timeline entries and the products. All scalars are strings,
 * so counts such as buy_live_num and buy_live_max_num must be parsed before they can be compared.
 * The two lists are public and are also reached through getters and setters that read and write
 * the same fields.
 */
package com.zenratro.expert.data;

import java.io.Serializable;
import java.util.List;

/**
 * 视频课堂详情实体
 */

public class VideoClassRoom implements Serializable {
	private static final long serialVersionUID = 1L;
	public String start_time; //可加入直播间的时间点
	public String jumpto; //跳转
	public String last_time; //观察直播间落脚点
	public String share; //分享
	public String outline; //v2 大纲文字
	public String vid; //视频课程id
	public String image;
	public String intro; //简介
	public String stime; //开奖时间
	public String owner; // v2 直播间主播uid
	/**
	 * Holds TimeLine entries; like every object field it is null until set.
	 */
	public List<TimeLine> mTimeLines; //v2 直播信息流
	public String tl;
	public String expert; // 专家名
	public String title;
	public String url;
	public String cover; //课堂封面
	public String ltime;
	public String state;
	public String avatar; // 专家头像
	public String price; //v1 价格
	public String price2; //v1 原价
	public String has_buy_live; //是否购买当前直播
	public String has_buy_replay; //是否购买视频回看
	public String has_buy_v2_replay; //是否购买 v2直播回看
	public String has_buy_v2_live; //是否购买v2直播
	public String vtp; // 类型 0 直播 1 回看 2 大纲
	public String buy_total_num; //购买总数
	public String buy_live_max_num; // 可购买v1 直播数
	public String buy_replay_max_num; //可购买v1 回看
	public String buy_live_num; //已购买 直播
	public String buy_replay_num; //已购买回看
	public String uid; //v2用户uid
	public String mid;
	public String uname; //v2 用户昵称
	public String gid; //v2 小组id
	public String gname; //v2 小组名
	public String htime;
	public String total_listeners; //总听众
	public String timelinecover; //时间轴内封面
	public List<Product> mProducts; //前四个对象

	/**
	 * Returns the stored list itself, not a copy, so edits through it change this bean.
	 */
	public List<TimeLine> getmTimeLines() {
		return mTimeLines;
	}

	/**
	 * Stores the given list reference as is; passing null clears the field.
	 */
	public void setmTimeLines(List<TimeLine> mTimeLines) {
		this.mTimeLines = mTimeLines;
	}

	public List<Product> getmProducts() {
		return mProducts;
	}

	public void setmProducts(List<Product> mProducts) {
		this.mProducts = mProducts;
	}

	@Override
	public String toString() {
		// Prints all 40 fields, with the two lists last; an unset list prints as null.
		return "VideoClassRoom{" +
				"start_time='" + start_time + '\'' +
				", jumpto='" + jumpto + '\'' +
				", last_time='" + last_time + '\'' +
				", share='" + share + '\'' +
				", outline='" + outline + '\'' +
				", vid='" + vid + '\'' +
				", image='" + image + '\'' +
				", intro='" + intro + '\'' +
				", stime='" + stime + '\'' +
				", owner='" + owner + '\'' +
				", tl='" + tl + '\'' +
				", expert='" + expert + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", cover='" + cover + '\'' +
				", ltime='" + ltime + '\'' +
				", state='" + state + '\'' +
				", avatar='" + avatar + '\'' +
				", price='" + price + '\'' +
				", price2='" + price2 + '\'' +
				", has_buy_live='" + has_buy_live + '\'' +
				", has_buy_replay='" + has_buy_replay + '\'' +
				", has_buy_v2_replay='" + has_buy_v2_replay + '\'' +
				", has_buy_v2_live='" + has_buy_v2_live + '\'' +
				", vtp='" + vtp + '\'' +
				", buy_total_num='" + buy_total_num + '\'' +
				", buy_live_max_num='" + buy_live_max_num + '\'' +
				", buy_replay_max_num='" + buy_replay_max_num + '\'' +
				", buy_live_num='" + buy_live_num + '\'' +
				", buy_replay_num='" + buy_replay_num + '\'' +
				", uid='" + uid + '\'' +
				", mid='" + mid + '\'' +
				", uname='" + uname + '\'' +
				", gid='" + gid + '\'' +
				", gname='" + gname + '\'' +
				", htime='" + htime + '\'' +
				", total_listeners='" + total_listeners + '\'' +
				", timelinecover='" + timelinecover + '\'' +
				", mTimeLines=" + mTimeLines +
				", mProducts=" + mProducts +
				'}';
	}
}

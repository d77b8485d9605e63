/*
 * Holds one meeting room's connection fields plus a member roster that avatar carries as JSON
 * array text of MeetingExpert objects. setList parses that text into list, and the state methods
 * then read and rewrite the "1"/"0" string flags of its entries in place, matching members by
 * speaker. getSize, setMainOrClient, isMain and isContains reparse avatar on each call, so edits
 * made to list never reach them.
 */
package com.zenratro.expert.data;

import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zenratro.expert.utils.StringUtils;
import com.morlunk.jumble.model.IUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * v3 视频会议
 *
 */
public class MeetingServer implements Serializable{
	private static final long serialVersionUID = 1L;

	/** 本人的语音用户名, 同成员的 speaker */
	public String name;
	/** 视频id(share) */
	public String share;
	/** 服务器*/
	public String server;
	/** 密码*/
	public String pwd;

	public String port;

	public String avatar;

	public String role;
	/** 房间号*/
	public String room;
	/** 1语音 2视频*/
	public String token;
	/** 在线人数*/
	public String total_listeners;
	/** 0未开始 1已开始*/
	public String state;
	/** 本人的用户名 (发送抢麦消息用)*/
	public String uname;

	public List<MeetingExpert> list;

	public List<MeetingExpert> getList() {
		return list;
	}

	/** 人员更新，主持人和嘉宾 */
	public void setList() {
		// A null or empty avatar yields an empty list, never null.
		List<MeetingExpert> list = new ArrayList<MeetingExpert>();
		if (!StringUtils.isNullOrEmpty(avatar)) {
			list = JSONArray.parseArray(avatar, MeetingExpert.class);
		}
        this.list = list;
	}

	/** 人员在线 离线 禁言 未禁言 (耳机同步)*/
	public void getMian(IUser mIUser, boolean is) {
		// The guard checks avatar but the loop reads list, so setList must have run first. When is
		// is true, online becomes "1", and isspeak becomes "1" only if none of the three mute
		// flags is set. When is is false, both become "0".
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (int i = 0; i < list.size(); i++) {
				if (mIUser.getName().equals(list.get(i).speaker)) {
					if (is) {
						list.get(i).online = "1";
						if(mIUser.isSelfMuted() == false && mIUser.isMuted() == false && mIUser.isLocalMuted() == false){
							list.get(i).isspeak = "1";
						}else {
							list.get(i).isspeak = "0";
						}
					}else {
						list.get(i).isspeak = "0";
						list.get(i).online = "0";
					}
				}
			}
		}
	}

	/** 主播 - 禁言员工 */
	public void setselfmute(String name, boolean isMute) {
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (int i = 0; i < list.size(); i++) {
				// Every entry whose speaker equals name changes, duplicates included. isMute true
				// writes "0"; false writes "1".
				if (name.equals(list.get(i).speaker)) {
					if (isMute) {
						list.get(i).isspeak = "0";
					}else {
						list.get(i).isspeak = "1";
					}
				}
			}
		}
	}
	/** 说话状态变化时同步 isspeak: 说话中或未被禁言为 1 (同 getMian) */
	public void updateSpeak(IUser mIUser, boolean isTalking) {
		// Mutes only when the user is silent and holds a mute flag. Talking gives "1", silent and
		// unmuted gives "1", and silent and self-muted gives "0".
		setselfmute(mIUser.getName(), !isTalking && (mIUser.isSelfMuted() || mIUser.isMuted() || mIUser.isLocalMuted()));
	}

	/** 麦在别人 (非本人 name) 手上 */
	public boolean isOpenMai() {
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (int i = 0; i < list.size(); i++) {
				// Uses the field name, so it must be non-null here. Returns true at the first
				// other member whose isspeak is "1".
				if (!name.equals(list.get(i).speaker) && "1".equals(list.get(i).isspeak)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 麦在 name 手上 */
	public boolean isMayonSelf(String name) {
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).speaker) && "1".equals(list.get(i).isspeak)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 专家 -> 签麦 */
	public void qianMai(String name) {
		if (!StringUtils.isNullOrEmpty(avatar)) {
			for (int i = 0; i < list.size(); i++) {
				if (name.equals(list.get(i).speaker)) {
					list.get(i).isqianmai = "1";
				}
			}
		}
	}
	/** 专家 -> 发麦 */
	public void giveMai() {
		// There is no avatar check here, so list must already exist, as it does after setList.
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isqianmai = "0";
		}
	}

	/** 屏幕上显示每个频道的个数 */
	public int getSize() {
		int a = 0;
		if (!StringUtils.isNullOrEmpty(avatar)) {
			List<MeetingExpert> list = JSONArray.parseArray(avatar, MeetingExpert.class);
			a = list.size();
		}
		return a;
	}

	/** 专家 -> 加入频道界面 显示谁主持谁参与 */
	public void setMainOrClient(TextView mTV1, TextView mTV2) {
		if (!StringUtils.isNullOrEmpty(avatar)) {
			List<MeetingExpert> list = JSONArray.parseArray(avatar, MeetingExpert.class);
			for (int i = 0; i < list.size(); i++) {
				MeetingExpert mejn = list.get(i);
				// Role "1" members write to mTV1 and the others to mTV2, so the last of each kind
				// wins. Every parsed member needs a non-null role.
				if (mejn.role.equals("1")) {
					mTV1.setText(mejn.name + ":" + "等待");
				}else {
					mTV2.setText(mejn.name + ":" + "等待");
				}
			}
		}
	}

	/** 调用,   判断参会人员是否是主持人 */
	public boolean isMain(String name) {
		MeetingExpert mMeetingExpert = null;
		if (!StringUtils.isNullOrEmpty(avatar)) {
			List<MeetingExpert> list = JSONArray.parseArray(avatar, MeetingExpert.class);
			for (int i = 0; i < list.size(); i++) {
				// Takes the first member with this speaker. If none matches, or its role is not
				// "1", the result is false.
				if (name.equals(list.get(i).speaker)) {
					mMeetingExpert = list.get(i);
					break;
				}
			}
		}
		if (mMeetingExpert != null && mMeetingExpert.role.equals("1")) {
			return true;
		}
		return false;
	}

	/** 若都在线，视频在主播皮肤改成视频界面 */
	public boolean isContains(List<IUser> list) {
		int a = 0;
		boolean isAll = false;
		if (!StringUtils.isNullOrEmpty(avatar)) {
			List<MeetingExpert> mlist = JSONArray.parseArray(avatar, MeetingExpert.class);
			for (int i = 0; i < mlist.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					// A member counts once if any user bears its speaker name. Three members with
					// two found gives false, and a null or empty avatar also gives false.
					if (mlist.get(i).speaker.equals(list.get(j).getName())) {
						a++;
						break;
					}
				}
			}

			if (a == mlist.size()) {
				isAll = true;
			}
		}

		return isAll;
	}

    @Override
    public String toString() {
        // Leaves state and uname out.
        return "MeetingServer{" +
                "name='" + name + '\'' +
				", share='" + share + '\'' +
                ", server='" + server + '\'' +
                ", pwd='" + pwd + '\'' +
                ", port='" + port + '\'' +
                ", avatar='" + avatar + '\'' +
				", role='" + role + '\'' +
				", room='" + room + '\'' +
				", token='" + token + '\'' +
                ", total_listeners='" + total_listeners + '\'' +
                ", list=" + list +
                '}';
    }




}

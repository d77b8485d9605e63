package com.zenratro.expert.hx;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的环信帮助类: 记录前台的聊天界面; 没有聊天界面在前台时, 新消息由通知栏提醒
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private final List<Activity> activityList = new ArrayList<Activity>();

	@Override
	public void onInit(Context context) {
		super.onInit(context);
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				if (activityList.isEmpty()) {
					getNotifier().onNewMsg((EMMessage) event.getData());
				}
			}
		}, new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
	}

	/** onResume 时调用 */
	public void pushActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	/** onStop 时调用 */
	public void popActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 机器人菜单消息: 扩展属性 msgtype 是含 choice 的 JSON */
	public boolean isRobotMenuMessage(EMMessage message) {
		return getRobotMenu(message) != null;
	}

	/** 机器人菜单消息的摘要: 菜单标题 */
	public String getRobotMenuMessageDigest(EMMessage message) {
		JSONObject choice = getRobotMenu(message);
		return choice == null ? "" : choice.getString("title");
	}

	private JSONObject getRobotMenu(EMMessage message) {
		try {
			return JSON.parseObject(message.getStringAttribute("msgtype")).getJSONObject("choice");
		} catch (Exception e) {
			return null;
		}
	}
}

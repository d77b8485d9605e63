package com.zenratro.expert.hx;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天的全局帮助类 (单例, 由 ZenraTroApplication 创建): 初始化聊天 SDK, 记下当前环信账号,
 * 提供新消息通知器, 退出登录
 */
public abstract class HXSDKHelper {
	private static HXSDKHelper me;
	private HXNotifier notifier;
	private String hxId;
	private String password;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public void onInit(Context context) {
		EMChat.getInstance().init(context);
		notifier = new HXNotifier(context);
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出环信: 清掉密码和通知, callback 可为 null
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		password = null;
		notifier.reset();
		if (callback != null) {
			callback.onSuccess();
		}
	}
}

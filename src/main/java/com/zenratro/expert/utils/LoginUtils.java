/*
 * Logs the current user into the chat SDK with the HxUser credentials. The nickname is stored on
 * ZenraTroApplication before the asynchronous login and read back in onSuccess to push it to the
 * chat server. onSuccess also saves the credentials and loads local groups and conversations,
 * logging out on the UI thread if that load throws.
 */
package com.zenratro.expert.utils;

import android.app.Activity;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.zenratro.expert.data.HxUser;
import com.zenratro.expert.data.UserInfo;
import com.zenratro.expert.hx.DemoHXSDKHelper;
import com.zenratro.expert.main.ZenraTroApplication;

/**
 * 登录成功后登录环信
 */
public class LoginUtils {

	/**
	 * easemob为null时什么也不做。登录成功后保存账号密码、加载群和会话，昵称用用户名字；
	 * 加载失败则在UI线程退出环信。
	 */
	public static void loginHx(final HxUser easemob, UserInfo userInfo, final Activity activity) {
		if (easemob == null) {
			return;
		}
		// A null name becomes "", so the trim in onSuccess cannot hit null.
		ZenraTroApplication.currentUserNick = userInfo.name == null ? "" : userInfo.name;
		EMChatManager.getInstance().login(easemob.username, easemob.password, new EMCallBack() {
			@Override
			public void onSuccess() {
				DsLogUtil.e("easemob-suc", easemob.toString());
				ZenraTroApplication.getInstance().setUserName(easemob.username);
				ZenraTroApplication.getInstance().setPassword(easemob.password);
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败则退出登录
					activity.runOnUiThread(new Runnable() {
						public void run() {
							DemoHXSDKHelper.getInstance().logout(true, null);
						}
					});
					// Returning here skips the nickname update after a logout.
					return;
				}
				// A failed nickname update is only logged; the login stays in place.
				if (!EMChatManager.getInstance().updateCurrentUserNick(ZenraTroApplication.currentUserNick.trim())) {
					Log.e("LoginUtils", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				// Errors are only logged, and the caller gets no signal.
				DsLogUtil.e("easemob-error", message);
			}
		});
	}
}

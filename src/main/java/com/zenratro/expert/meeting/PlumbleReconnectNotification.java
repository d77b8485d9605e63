package com.zenratro.expert.meeting;

/**
 * 断线重连通知 (PlumbleService 响应它的操作)
 */
public class PlumbleReconnectNotification {
	public interface OnActionListener {
		/** 通知被划掉 */
		void onReconnectNotificationDismissed();

		/** 点了立即重连 */
		void reconnect();

		/** 点了取消重连 */
		void cancelReconnect();
	}
}

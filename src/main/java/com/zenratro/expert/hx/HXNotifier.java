package com.zenratro.expert.hx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenratro.expert.R;

/**
 * 新消息的通知栏提醒 (只保留一条, 点击打开应用)
 */
public class HXNotifier {
	private static final int NOTIFY_ID = 341;
	private static final String CHANNEL_ID = "chat";
	private final Context appContext;
	private final NotificationManager manager;

	HXNotifier(Context context) {
		appContext = context;
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/** 标题为发送人昵称, 内容为消息摘要 */
	public void onNewMsg(EMMessage message) {
		String from;
		try {
			from = message.getStringAttribute("from_name");
		} catch (EaseMobException e) {
			from = message.getFrom();
		}
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(appContext, CHANNEL_ID) : new Notification.Builder(appContext);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(from).setContentText(getDigest(message))
				.setWhen(message.getMsgTime()).setAutoCancel(true);
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(appContext, NOTIFY_ID, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFY_ID, builder.build());
	}

	/** 取消通知 (进入消息列表时) */
	public void reset() {
		manager.cancel(NOTIFY_ID);
	}

	private String getDigest(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return appContext.getString(R.string.picture);
		case VOICE:
			return appContext.getString(R.string.voice);
		case VIDEO:
			return appContext.getString(R.string.video);
		case LOCATION:
			return appContext.getString(R.string.location_message);
		default:
			return appContext.getString(R.string.file);
		}
	}
}

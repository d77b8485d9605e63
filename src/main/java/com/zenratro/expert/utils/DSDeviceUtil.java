/*
 * Answers device questions from a Context: screen metrics, status bar height, connectivity and the
 * ANDROID_ID setting. Each method is a stateless lookup.
 */
package com.zenratro.expert.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 设备相关：屏幕尺寸、网络、设备号
 */
public class DSDeviceUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 状态栏高度，取不到时为0 */
	public static int getStatusBarHeight(Context context) {
		// Looks up the framework's own dimen resource by name. getIdentifier returns 0 when no
		// such resource exists, and that case yields 0.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 设备号：ANDROID_ID，不需要读手机状态的权限 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest. For example, 3dp at density 1.5 is 4.5,
		// plus 0.5 gives 5 instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

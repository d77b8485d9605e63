/*
 * Logs at error level, using the "zenratro" tag when only a message is given.
 */
package com.zenratro.expert.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class DsLogUtil {
	private static final String TAG = "zenratro";

	/** Log.e 不接受 null 的内容，所以先转成字符串 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}

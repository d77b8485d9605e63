// Stand-in for xUtils 2 LogUtils: error logging tagged with the calling class and method, written for this app.
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {
	/** Put in front of every tag when not empty; screens assign it. */
	public static String customTagPrefix = "";
	/** Info-level switch that screens assign; only error logging exists here, and it is always on. */
	public static boolean allowI = true;

	private LogUtils() {
	}

	public static void e(String content) {
		Log.e(tag(), String.valueOf(content));
	}

	private static String tag() {
		// [0] is tag(), [1] the LogUtils method, [2] its caller.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		String tag = "LogUtils";
		if (trace.length > 2) {
			StackTraceElement caller = trace[2];
			String cls = caller.getClassName();
			tag = cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
		}
		return TextUtils.isEmpty(customTagPrefix) ? tag : customTagPrefix + ":" + tag;
	}
}

// Stand-in for the Umeng analytics SDK's MobclickAgent: an outside analytics service, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	/** Not called by the app yet: the pair of onResume, for a BaseActivity that reports sessions. */
	public static void onPause(Context context) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}

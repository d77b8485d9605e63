// Stand-in for the QQ SDK's Tencent: no QQ here; sign-in and share calls are only recorded and never answered.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
	/** One recorded call: action is "login" (scope set) or "shareToQQ" (params set). */
	public static class Call {
		public final String action;
		public final String scope;
		public final Bundle params;
		public final IUiListener listener;

		Call(String action, String scope, Bundle params, IUiListener listener) {
			this.action = action;
			this.scope = scope;
			this.params = params;
			this.listener = listener;
		}
	}

	private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		CALLS.add(new Call("login", scope, null, listener));
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		CALLS.add(new Call("shareToQQ", null, params, listener));
	}

	/** Test hook, not called by the app: every login/share call so far, oldest first (clear it between tests). */
	public static List<Call> getCalls() {
		return CALLS;
	}
}

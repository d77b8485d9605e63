// Stand-in for the Weibo SDK's SsoHandler: no Weibo here; authorize() is only recorded and never signs in or calls back.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SsoHandler {
	private static final List<WeiboAuthListener> AUTHORIZE_CALLS = Collections.synchronizedList(new ArrayList<WeiboAuthListener>());

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		AUTHORIZE_CALLS.add(listener);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// No sign-in was started, so there is nothing to finish.
	}

	/** Test hook, not called by the app: the listeners of every authorize() so far (clear it between tests). */
	public static List<WeiboAuthListener> getAuthorizeCalls() {
		return AUTHORIZE_CALLS;
	}
}

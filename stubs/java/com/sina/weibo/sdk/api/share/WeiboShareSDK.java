// Stand-in for the Weibo SDK's WeiboShareSDK: a device with a Weibo app that takes every share: a request is recorded
// and answered OK, as the Weibo app does, by an intent to the sending screen when it declares the SDK's action; an answer
// intent is read as the SDK does.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {
	private static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final List<BaseRequest> SENT = Collections.synchronizedList(new ArrayList<BaseRequest>());

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				SENT.add(request);
				Intent answer = new Intent(ACTION).setPackage(activity.getPackageName());
				for (ResolveInfo r : activity.getPackageManager().queryIntentActivities(answer, 0)) {
					if (r.activityInfo.name.equals(activity.getClass().getName())) {
						activity.startActivity(answer.setClassName(activity, r.activityInfo.name).putExtra("_weibo_resp_errcode", 0)
								.putExtra("_weibo_transaction", request.transaction));
					}
				}
				return true;
			}

			/** Reads the answer the Weibo app sends back (its extras as the SDK names them) and hands it to the handler. */
			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
				response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
				response.transaction = intent.getStringExtra("_weibo_transaction");
				handler.onResponse(response);
				return true;
			}
		};
	}

	/** Test hook, not called by the app: every request sent so far, oldest first (clear it between tests). */
	public static List<BaseRequest> getSentRequests() {
		return SENT;
	}
}

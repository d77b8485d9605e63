// Stand-in for the Weibo SDK's WeiboShareSDK: no Weibo app on this device; requests are only recorded; an answer intent is read as the SDK does.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {
	private static final List<BaseRequest> SENT = Collections.synchronizedList(new ArrayList<BaseRequest>());

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				SENT.add(request);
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

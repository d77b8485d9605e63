/*
 * Sends one click-statistics record as a POST and only logs the outcome; nothing is returned to
 * the caller.
 */
package com.zenratro.expert.utils;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 点击统计
 */
public class TongJiHttpUtils {

	/**
	 * The id and type go as form body fields. Success and failure both end in the log through the
	 * callback, so a lost request is not reported to anyone.
	 */
	public static void tongji(Context context, String id, String type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		params.addBodyParameter("type", type);
		new DsHttpUtils(context).send(HttpRequest.HttpMethod.POST, "https://api.statshost.example/tj/click",
				params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						DsLogUtil.e("tongji", "onSuccess---" + responseInfo.result);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						DsLogUtil.e("tongji", "onFailure---" + msg);
					}
				});
	}
}

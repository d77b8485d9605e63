/*
 * On each creation, builds a WeChat API object for the app id and lets it dispatch the returned
 * intent to the singleton handler. The activity then finishes at once and keeps no state.
 */
package com.zenratro.expert.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenratro.expert.impl.WXEntryImpl;
import com.zenratro.expert.main.AppConstant;

/**
 * 微信登录/分享返回的入口: 结果交给 WXEntryImpl 后关闭
 */
public class WXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID).handleIntent(getIntent(), WXEntryImpl.getInstance());
		finish();
	}
}

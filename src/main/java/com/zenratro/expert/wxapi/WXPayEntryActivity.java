/*
 * Shows the pay-result layout while WeChat's API decodes the launching intent, then reports the
 * outcome through onResp. The pay screen learns the result only through the broadcast, never
 * through an activity result.
 */
package com.zenratro.expert.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenratro.expert.R;
import com.zenratro.expert.main.AppConstant;

/**
 * 微信支付返回的入口: 广播 "pay_success" (errCode 0) 或 "pay_error" 给支付页, 然后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent when a running instance is
		// reused.
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// handleIntent returns false for an intent it cannot handle, and the activity then closes
		// without broadcasting.
		if (!WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID).handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			sendBroadcast(new Intent(resp.errCode == 0 ? "pay_success" : "pay_error"));
		}
		// Closes after every response, including non-pay types, which broadcast nothing.
		finish();
	}
}

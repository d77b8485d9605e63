// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat here; sent requests are recorded. A PayReq
// stays open in "WeChat" until a test calls finishPay(): WeChat Pay's server (the backend stand-in)
// then says whether the order was paid, and the answer comes back as WeChat's does, through the
// app's <package>.wxapi.WXPayEntryActivity (errCode 0 paid, -2 not paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public class WXAPIFactory {
	private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());
	private static Context payContext;
	private static PayReq pendingPay;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				if (req instanceof PayReq) {
					payContext = context.getApplicationContext();
					pendingPay = (PayReq) req;
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				handler.onResp(resp);
				return true;
			}
		};
	}

	/**
	 * Test hook, not called by the app: the user leaves WeChat after the last PayReq. Asks WeChat
	 * Pay's server whether its order is paid and starts WXPayEntryActivity with the answer.
	 */
	public static void finishPay() {
		PayReq req = pendingPay;
		pendingPay = null;
		String state;
		try (InputStream in = new URL("http://api.mch.weixin.qq.com/pay/orderquery?prepay_id=" + req.prepayId).openStream()) {
			state = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			state = "";
		}
		payContext.startActivity(new Intent().setClassName(payContext, payContext.getPackageName() + ".wxapi.WXPayEntryActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX)
				.putExtra("_wxapi_baseresp_errcode", state.contains("\"trade_state\":\"SUCCESS\"") ? 0 : -2)
				.putExtra("_wxapi_payresp_prepayid", req.prepayId));
	}

	/** Test hook, not called by the app: every request sent so far, oldest first (clear it between tests). */
	public static List<BaseReq> getSentRequests() {
		return SENT;
	}
}

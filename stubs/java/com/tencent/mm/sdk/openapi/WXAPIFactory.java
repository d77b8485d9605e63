// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat here; sent requests are recorded. A PayReq
// stays open in "WeChat" until a test calls finishPay(): WeChat Pay's server (the backend stand-in)
// then says whether the order was paid, and the answer comes back as WeChat's does, through the
// app's <package>.wxapi.WXPayEntryActivity (errCode 0 paid, -2 not paid). An answer intent
// (sign-in, share, pay) is read as the SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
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

			/**
			 * Reads the answer the WeChat app puts in the intent it opens WXEntryActivity with
			 * (a sign-in, a share or a payment; its extras as the SDK names them) and hands it to the handler.
			 */
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent == null ? 0 : intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp;
				if (type == ConstantsAPI.COMMAND_SENDAUTH) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
					resp = auth;
				} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
					resp = new SendMessageToWX.Resp();
				} else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
					PayResp pay = new PayResp();
					pay.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
					resp = pay;
				} else {
					return false;
				}
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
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

// Stand-in for the WeChat SDK's WXAPIFactory: no WeChat here; sent requests are only recorded (a PayReq is never paid, no answer comes on its own); an answer intent (sign-in, share) is read as the SDK does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	private static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SENT.add(req);
				return true;
			}

			/**
			 * Reads the answer the WeChat app puts in the intent it opens WXEntryActivity with
			 * (a sign-in or a share; its extras as the SDK names them) and hands it to the handler.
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

	/** Test hook, not called by the app: every request sent so far, oldest first (clear it between tests). */
	public static List<BaseReq> getSentRequests() {
		return SENT;
	}
}

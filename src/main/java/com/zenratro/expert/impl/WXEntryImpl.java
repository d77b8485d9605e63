package com.zenratro.expert.impl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zenratro.expert.listener.IThirdLoginListener;
import com.zenratro.expert.main.AppConstant;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 微信回调 (WXEntryActivity 转来): 授权成功后用 code 换 access_token, 再取用户信息, 交给登录页
 */
public class WXEntryImpl implements IWXAPIEventHandler {
	private static final WXEntryImpl INSTANCE = new WXEntryImpl();
	private IThirdLoginListener mListener;

	public static WXEntryImpl getInstance() {
		return INSTANCE;
	}

	public void setThridLoginListener(IThirdLoginListener listener) {
		mListener = listener;
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp) || resp.errCode != 0 || mListener == null) {
			return;
		}
		final String code = ((SendAuth.Resp) resp).code;
		final IThirdLoginListener listener = mListener;
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject token = JSON.parseObject(get("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
							+ AppConstant.WX_APP_ID + "&secret=" + AppConstant.WX_APP_SECRECT + "&code=" + code
							+ "&grant_type=authorization_code"));
					final String accessToken = token.getString("access_token");
					final String openid = token.getString("openid");
					if (accessToken == null) {// code 无效或已用过: 不登录
						return;
					}
					final String result = get("https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken
							+ "&openid=" + openid);
					final JSONObject user = JSON.parseObject(result);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onCompleteWX(accessToken, openid, user.getString("sex"), user.getString("nickname"),
									user.getString("sex"), result);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static String get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			connection.disconnect();
		}
	}
}

package com.zenratro.expert.impl;

import android.app.Activity;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.zenratro.expert.listener.IThirdLoginListener;

import org.json.JSONObject;

/**
 * QQ 授权回调: 把返回 JSON 里的 openid, 昵称, 头像, 性别交给登录页
 */
public class TencentAuthImpl implements IUiListener {
	private final Activity mActivity;
	private IThirdLoginListener mListener;
	private Tencent mTencent;

	public TencentAuthImpl(Activity activity) {
		mActivity = activity;
	}

	public void setThridLoginListener(IThirdLoginListener listener) {
		mListener = listener;
	}

	public void setmTencent(Tencent tencent) {
		mTencent = tencent;
	}

	@Override
	public void onComplete(Object response) {
		JSONObject json = (JSONObject) response;
		mListener.onComplete(json.optString("openid"), "qq", json.optString("nickname"),
				json.optString("figureurl_qq_2"), json.optString("gender"));
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(mActivity, "QQ授权失败: " + error.errorMessage, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mActivity, "已取消QQ授权", Toast.LENGTH_SHORT).show();
	}
}

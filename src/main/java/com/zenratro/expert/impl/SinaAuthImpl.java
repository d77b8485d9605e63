package com.zenratro.expert.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zenratro.expert.listener.IThirdLoginListener;

/**
 * 微博授权回调: 把授权结果里的 uid, 昵称, 头像, 性别交给登录页
 */
public class SinaAuthImpl implements WeiboAuthListener {
	private final Activity mActivity;
	private IThirdLoginListener mListener;

	public SinaAuthImpl(Activity activity) {
		mActivity = activity;
	}

	public void setThridLoginListener(IThirdLoginListener listener) {
		mListener = listener;
	}

	@Override
	public void onComplete(Bundle values) {
		mListener.onComplete(values.getString("uid"), "weibo", values.getString("userName"),
				values.getString("profile_image_url"), values.getString("gender"));
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(mActivity, "微博授权失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(mActivity, "已取消微博授权", Toast.LENGTH_SHORT).show();
	}
}

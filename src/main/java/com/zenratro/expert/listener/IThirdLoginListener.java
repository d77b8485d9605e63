package com.zenratro.expert.listener;

/**
 * 第三方授权完成后的回调 (在主线程)
 */
public interface IThirdLoginListener {
	/**
	 * 微信: result 为用户信息 JSON (含 sex, headimgurl)
	 */
	void onCompleteWX(String accesstoken, String openid, String gender, String nickname, String sex, String result);

	/**
	 * 微博 (type "weibo") 和 QQ (type "qq"); sex 为平台原样返回的性别
	 */
	void onComplete(String uid, String type, String account, String headimg, String sex);
}

/*
 * Bean that holds the keys and settings each third-party sign-in platform needs. Callers fill it
 * through the setters and read values back through matching getters. Each field starts null, or
 * false for the boolean, until it is set. The setters store values exactly as given, with no
 * checks.
 */
package com.zenratro.expert.weibo;

/**
 * 第三方登录用到的各平台 key
 */
public class KeyInfo {
	private boolean useAlipay;
	private String tencentAppId;
	private String sinaAppKey;
	private String sinaRedirectUrl;
	/**
	 * Kept as given, so a null scope stays null for whoever reads it.
	 */
	private String sinaScope;
	private String weChatAppId;
	private String weChatAppSecrect;

	public void setUseAlipay(boolean useAlipay) {
		this.useAlipay = useAlipay;
	}

	public String getTencentAppId() {
		return tencentAppId;
	}

	public void setTencentAppId(String tencentAppId) {
		this.tencentAppId = tencentAppId;
	}

	public String getSinaAppKey() {
		return sinaAppKey;
	}

	public void setSinaAppKey(String sinaAppKey) {
		this.sinaAppKey = sinaAppKey;
	}

	public String getSinaRedirectUrl() {
		return sinaRedirectUrl;
	}

	public void setSinaRedirectUrl(String sinaRedirectUrl) {
		this.sinaRedirectUrl = sinaRedirectUrl;
	}

	public String getSinaScope() {
		return sinaScope;
	}

	public void setSinaScope(String sinaScope) {
		this.sinaScope = sinaScope;
	}

	public String getWeChatAppId() {
		return weChatAppId;
	}

	public void setWeChatAppId(String weChatAppId) {
		this.weChatAppId = weChatAppId;
	}

	public void setWeChatAppSecrect(String weChatAppSecrect) {
		this.weChatAppSecrect = weChatAppSecrect;
	}
}

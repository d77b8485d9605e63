/*
 * Opens the page from the "url" extra in an in-app WebView with JavaScript enabled, titled from
 * the "title" extra; the back icon closes it.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 轮播图h5页：extra "url" 在本页WebView打开，标题为extra "title"
 */
@ContentView(R.layout.html_activity)
public class HtmlActivity extends BaseActivity {
	@ViewInject(R.id.webView)
	private WebView mWebView;
	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mTVtitle.setText(getIntent().getStringExtra("title"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面里的链接也留在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		// The client is set before loading, so redirects of the first page also stay in this
		// WebView.
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@OnClick(R.id.mIVBack)
	private void onclick(View v) {
		finish();
	}
}

/*
 * Shows an about screen with a fixed title and the app's version name, plus a back button that
 * closes it. xUtils annotations map the layout and views, and ViewUtils.inject in onCreate fills
 * the fields before initData writes to them.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.about)
public class AboutZenratroActivity extends BaseActivity {

	@ViewInject(R.id.mIVBack)
	private ImageView mIVBack;

	@ViewInject(R.id.mTVtitle)
	private TextView mTVtitle;
	@ViewInject(R.id.mTextViewVersion)
	private TextView mTextViewVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.customTagPrefix = "tree";
		LogUtils.allowI = false;
		// Must run before initData, because the injected views are null until this call binds
		// them.
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		mTVtitle.setText("关于大树亲子");
		// The version name comes from StringUtils and is appended after fixed label text.
		mTextViewVersion.setText("大树亲子 " +StringUtils.getVersionName(this));
	}

	@OnClick(R.id.mIVBack)
	private void onclick(View v) {
		switch (v.getId()) {
		case R.id.mIVBack:
			finish();
			break;

		default:
			break;
		}
	}

}

/*
 * Shows one image full screen: the URL from the "url" extra is loaded through BitmapHelp, and any
 * touch on the root layout closes the activity.
 */
package com.zenratro.expert.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenratro.expert.R;
import com.zenratro.expert.main.BaseActivity;
import com.zenratro.expert.utils.BitmapHelp;

public class SeeBigImageActivity extends BaseActivity{
	private ImageView iv_big_header;
	private String url;
	private RelativeLayout rl_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.see_big_image);
		iv_big_header = (ImageView) findViewById(R.id.iv_big_header);
		rl_all = (RelativeLayout) findViewById(R.id.rl_all);
		url = getIntent().getStringExtra("url");
		BitmapHelp.setImage(this,iv_big_header, url);
		rl_all.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				// finish runs on the first touch event; returning false leaves that event
				// unconsumed.
				return false;
			}
		});
	}
}

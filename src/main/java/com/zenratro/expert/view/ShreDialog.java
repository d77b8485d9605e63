/*
 * Bottom-aligned, full-width dialog. The four share rows pass clicks straight to the caller's
 * listener without closing the dialog. Cancel dismisses it first and then calls the listener too,
 * so the caller tells them apart by view id.
 */
package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenratro.expert.R;

/** 分享 bottom sheet: WeChat friend, Moments, QQ and Weibo go to the caller's listener; cancel also closes it. */
public class ShreDialog extends Dialog {
	public ShreDialog(Context context, final View.OnClickListener listener) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share);
		for (int id : new int[] { R.id.mLinearLayoutWeixin, R.id.mLinearLayoutWeixinfri, R.id.mLinearLayoutQq, R.id.mLinearLayoutWeibo }) {
			((LinearLayout) findViewById(id)).setOnClickListener(listener);
		}
		((Button) findViewById(R.id.mBtnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener runs, even if the listener does nothing
				// for cancel.
				dismiss();
				listener.onClick(v);
			}
		});
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

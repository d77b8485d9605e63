/*
 * Confirmation dialog built on ExitDialog's shared constructor, with a fixed message and two
 * buttons whose clicks all go to the caller's listener.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.view.View;

import com.zenratro.expert.R;

/** 加入黑名单 confirmation: mButtonOk confirms, mButtonCancel closes. */
public class HeimingdanDialog extends ExitDialog {
	public HeimingdanDialog(Context context, View.OnClickListener listener) {
		super(context, listener, R.layout.heimingdan, "加入黑名单后，你将不再收到对方的消息",
				new int[] { R.id.mButtonOk, R.id.mButtonCancel }, "确定", "取消");
	}
}

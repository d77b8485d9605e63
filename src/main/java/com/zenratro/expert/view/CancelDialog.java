/*
 * Asks for confirmation before clearing chat history. ExitDialog builds it from a fixed layout,
 * the question, two button ids and their labels.
 */
package com.zenratro.expert.view;

import android.content.Context;
import android.view.View;

import com.zenratro.expert.R;

/** 清空聊天记录 confirmation: mButtonExit clears, mButtonCancel closes. */
public class CancelDialog extends ExitDialog {
	public CancelDialog(Context context, View.OnClickListener listener) {
		super(context, listener, R.layout.dialog_normal, "确定清空聊天记录?",
				new int[] { R.id.mButtonExit, R.id.mButtonCancel }, "清空", "取消");
	}
}

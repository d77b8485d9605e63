package com.zenratro.expert.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenratro.expert.R;

/**
 * 确认对话框: type 0 asks to log out, type 1 to delete; mButtonExit confirms. Its package-private
 * constructor is the base of the app's other button dialogs: it shows a layout, puts the message
 * (if any) in mTextViewHint and gives each button its label and the caller's listener. The caller
 * switches on the button id and dismisses the dialog itself.
 */
public class ExitDialog extends Dialog {
	public ExitDialog(Context context, View.OnClickListener listener, int type) {
		this(context, listener, R.layout.exit, type == 0 ? "确定退出登录?" : "确定删除?",
				new int[] { R.id.mButtonExit, R.id.mButtonCancel }, "确定", "取消");
	}

	ExitDialog(Context context, View.OnClickListener listener, int layout, String message, int[] buttons, String... labels) {
		super(context, R.style.MyDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		if (message != null) {
			((TextView) findViewById(R.id.mTextViewHint)).setText(message);
		}
		for (int i = 0; i < buttons.length; i++) {
			Button button = (Button) findViewById(buttons[i]);
			button.setText(labels[i]);
			button.setOnClickListener(listener);
		}
	}
}

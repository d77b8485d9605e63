/*
 * Offers two small helpers: a loading dialog that Back cannot close, and a check for whether a
 * package is installed.
 */
package com.zenratro.expert.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenratro.expert.R;

public class Utils {

	/** 显示并返回加载中的对话框，调用者负责dismiss */
	public static Dialog showProcessDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.process_dialog);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}

	/** 是否安装了该包名的应用 */
	public static boolean isAvilible(Context context, String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for an unknown package, and that
			// exception becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}

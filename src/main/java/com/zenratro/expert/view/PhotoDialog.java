package com.zenratro.expert.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.zenratro.expert.R;

/**
 * Bottom sheet with two choices (mBtnPhoto, mBtnCarmera) and mBtnCancel; the labels depend on type:
 * 0 picture source, 1 gender, 2 map app, 3 draft, 4 upload source, 6 end recording, 8 leave class
 * (6 and 8 have a single choice).
 */
public class PhotoDialog extends ExitDialog {
	private static final String[][] LABELS = { { "从相册选择", "拍照" }, { "男", "女" }, { "高德地图", "百度地图" },
			{ "保存草稿", "不保存" }, { "上传图片", "上传本地视频" }, null, { "结束录制", null }, null, { "退出课堂", null } };

	public PhotoDialog(Context context, View.OnClickListener listener, int type) {
		super(context, listener, R.layout.seleced_dialog, null,
				new int[] { R.id.mBtnPhoto, R.id.mBtnCarmera, R.id.mBtnCancel }, LABELS[type][0], LABELS[type][1], "取消");
		if (LABELS[type][1] == null) {
			findViewById(R.id.mBtnCarmera).setVisibility(View.GONE);
		}
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
}

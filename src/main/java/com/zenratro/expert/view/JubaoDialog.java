package com.zenratro.expert.view;

import android.content.Context;
import android.view.View;

import com.zenratro.expert.R;

/** 举报: one button per reason (广告, 色情, 人身攻击) and mButtonCancel. */
public class JubaoDialog extends ExitDialog {
	public JubaoDialog(Context context, View.OnClickListener listener) {
		super(context, listener, R.layout.jubao, "请选择举报原因",
				new int[] { R.id.mButtonGuanggao, R.id.mButtonSex, R.id.mButtonHitHeart, R.id.mButtonCancel },
				"广告", "色情", "人身攻击", "取消");
	}
}

package com.zenratro.expert.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenratro.expert.activity.ImageGridActivity;

public class IntentUtils {

	/**
	 * 打开相册选图: size 为已选的张数, maxNum 为最多可选张数; 结果以 resultCode 10001 和 "datalist" 返回
	 */
	public static void selectPhoto(int size, int maxNum, Activity activity) {
		Intent intent = new Intent(activity, ImageGridActivity.class);
		intent.putExtra("size", size);
		intent.putExtra("maxNum", maxNum);
		activity.startActivityForResult(intent, 10001);
	}
}

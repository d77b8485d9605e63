/*
 * Picks one of eight level images for an ImageView from a sound amplitude.
 */
package com.zenratro.expert.utils;

import android.widget.ImageView;

import com.zenratro.expert.R;

/**
 * 按住说话时的音量图
 */
public class WXVolumeUtils {
	private static final int[] VOLUMES = { R.drawable.shengying1, R.drawable.shengying2,
			R.drawable.shengying3, R.drawable.shengying4, R.drawable.shengying5,
			R.drawable.shengying6, R.drawable.shengying7, R.drawable.shengying8 };

	/**
	 * amp 为 SoundMeter.getAmplitude 的值(0 ~ 12), 每增加1显示高一级, 7 以上为最高级
	 */
	public static void updateDisplay(ImageView imageView, double amp) {
		// The amplitude is truncated, then clamped to 0..7. For example, 3.9 shows the fourth
		// image and a negative value shows the first.
		imageView.setImageResource(VOLUMES[Math.max(0, Math.min((int) amp, VOLUMES.length - 1))]);
	}
}

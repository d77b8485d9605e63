/*
 * Formats a count of seconds as a zero-padded clock string.
 */
package com.zenratro.expert.utils;

/**
 * 时间格式
 */
public class DateUtils {

	/** 秒数转成 mm:ss，满一小时为 HH:mm:ss */
	public static String secToTime(int seconds) {
		// 3725 seconds gives h=1, m=2, s=5, so the result is 01:02:05; 125 gives 02:05.
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format("%02d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}
}

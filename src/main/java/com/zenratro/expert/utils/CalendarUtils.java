/*
 * Turns a yyyy-MM-dd birthday into whole months elapsed up to the device's current date, and
 * formats that count as an age label. getAge treats any negative count from getMonths as "no
 * label".
 */
package com.zenratro.expert.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 宝宝生日（yyyy-MM-dd）换算
 */
public class CalendarUtils {

	/** 从生日到今天满几个月；日期在将来或无法解析时为负数 */
	public static int getMonths(String date) {
		try {
			Calendar birth = Calendar.getInstance();
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
			Calendar now = Calendar.getInstance();
			// Counts calendar months, then drops one if today's day of month comes before the
			// birth day. Born 2020-03-20 and today 2021-06-10 gives 12 + 3 - 1 = 14.
			return (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
					+ now.get(Calendar.MONTH) - birth.get(Calendar.MONTH)
					- (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH) ? 1 : 0);
		} catch (Exception e) {
			return -1;
		}
	}

	/** 年龄文字，如 "1岁3个月"、"5个月"；日期不对时为空串 */
	public static String getAge(String birthday) {
		int months = getMonths(birthday);
		if (months < 0) {
			return "";
		}
		if (months < 12) {
			return months + "个月";
		}
		// 14 months gives 1岁 plus 2个月; exactly 24 gives 2岁 with no month part.
		return months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月");
	}
}

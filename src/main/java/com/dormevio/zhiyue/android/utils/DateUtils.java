package com.dormevio.zhiyue.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * How long ago a time in milliseconds was: "刚刚" under a minute, then minutes, hours and days
	 * up to a week, else the date.
	 */
	public static String friendDate(long time) {
		// Integer division rounds down, so 119 seconds ago is 1 minute. A future time gives a
		// negative count and so "刚刚".
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 7 * 24 * 60) {
			// For example, 3000 minutes is 2 days, since 2 × 1440 = 2880.
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Whether an end date, "yyyy-MM-dd HH:mm" or a whole day "yyyy-MM-dd", has passed. A text that
	 * is neither never expires.
	 */
	public static boolean expire(String dateText) {
		try {
			// The longer pattern is tried first because "yyyy-MM-dd" would accept the start of a
			// timed text and drop its time.
			Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(dateText);
			return end.getTime() < System.currentTimeMillis();
		} catch (ParseException e) {
			try {
				Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(dateText);
				// A whole day lasts to the next midnight, so it expires 24 hours after its start.
				return day.getTime() + 24 * 3600 * 1000L <= System.currentTimeMillis();
			} catch (ParseException e1) {
				return false;
			}
		}
	}
}

package com.dormevio.zhiyue.android.utils;

/**
 * Null-safe string checks. Null, "" and whitespace-only strings count as blank.
 */
public class StringUtils {

	public static boolean isBlank(String str) {
		// trim drops every char up to U+0020, so control characters count as blank too.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}
}

/*
 * Each call goes straight to the platform logger at its level; e logs the throwable's message plus
 * its stack trace.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * Thin wrapper around android.util.Log.
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void e(String tag, Throwable ex) {
		android.util.Log.e(tag, ex.getMessage(), ex);
	}
}

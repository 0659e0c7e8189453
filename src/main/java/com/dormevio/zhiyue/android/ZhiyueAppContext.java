package com.dormevio.zhiyue.android;

import android.content.Context;

/**
 * The app's context, for work outside any screen.
 */
public class ZhiyueAppContext {

	final Context context;

	/**
	 * The context is kept as passed, for as long as this object lives.
	 */
	public ZhiyueAppContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}

/*
 * Fetches the new-message counts from the API and keeps the latest answer for readers on any
 * thread.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * Keeps the user's counts of new messages, by conversation, as the server last gave them.
 */
public class AppCountsManager {

	final ZhiyueApi api;
	/**
	 * Volatile, so other threads see the map that the last query stored.
	 */
	volatile Map<String, Integer> newCounts;

	public AppCountsManager(ZhiyueApi api) {
		this.api = api;
	}

	public Map<String, Integer> getNewCounts() {
		return newCounts;
	}

	public Map<String, Integer> queryNewCounts() throws NetworkUnusableException, HttpException,
			IOException, DataParserException {
		// A null answer overwrites the stored counts, so getNewCounts can become null after a
		// query.
		newCounts = api.getNewCounts();
		return newCounts;
	}
}

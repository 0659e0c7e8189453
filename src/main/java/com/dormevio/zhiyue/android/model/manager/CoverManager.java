/*
 * Fetches the cover history from the API and copies it into a CoverMetaList sized to the result.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMetaList;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

/**
 * The app's covers.
 */
public class CoverManager {

	final ZhiyueApi api;

	public CoverManager(ZhiyueApi api) {
		this.api = api;
	}

	/**
	 * The past covers, from the server.
	 */
	public CoverMetaList getCoverHistory() throws HttpException, NetworkUnusableException,
			IOException, DataParserException {
		// The API result must not be null, since its size is read on the next line.
		List<CoverMeta> covers = api.getCoverHistory();
		// The capacity is set to the count, so addAll fits without growing the backing array.
		CoverMetaList list = new CoverMetaList(covers.size());
		list.addAll(covers);
		return list;
	}
}

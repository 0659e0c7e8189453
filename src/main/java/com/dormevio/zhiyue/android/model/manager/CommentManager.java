/*
 * Fetches a page of an article's comments through the API. Network and I/O failures are turned
 * into HttpException, so callers handle only two exception types.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Asks the server for an article's comments; a failed connection comes back as HttpException.
 */
public class CommentManager {

	final ZhiyueApi api;

	public CommentManager(ZhiyueApi api, ArticleManager articleManager) {
		this.api = api;
	}

	public ArticleComments getArticleComment(String articleId, String lastId, int sourceFilter,
			String author, int sort) throws DataParserException, HttpException {
		try {
			return api.getArticleComments(articleId, lastId, sourceFilter, author, sort);
		} catch (NetworkUnusableException | IOException e) {
			// The cause is kept, so the original NetworkUnusableException or IOException can still
			// be inspected. DataParserException passes through unchanged.
			throw new HttpException(e.getMessage(), e);
		}
	}
}

package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

/**
 * Fetches an article's JSON on the caller's thread.
 */
public class ArticleInfoLoader {

	final ZhiyueModel zhiyueModel;

	public ArticleInfoLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Null when the article cannot be had.
	 */
	public String getArticleJson(String articleId) {
		// Every exception becomes null, so a caller cannot tell why the article is missing.
		try {
			return zhiyueModel.getApi().getArticleJson(articleId);
		} catch (Exception e) {
			return null;
		}
	}
}

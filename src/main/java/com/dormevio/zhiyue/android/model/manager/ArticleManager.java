/*
 * Shared index of articles by id, filled by CardMetaBuilder as it builds pages.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the articles the feeds have loaded, by id.
 */
public class ArticleManager {

	final ConcurrentHashMap<String, Article> articles = new ConcurrentHashMap<String, Article>();

	public void put(Article article) {
		// An article with the same id replaces the earlier one.
		articles.put(article.getId(), article);
	}

	public Article get(String articleId) {
		return articles.get(articleId);
	}
}

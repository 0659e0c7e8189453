package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.List;

/**
 * A page of a clip's feed as the server gives it: the clip, its articles and the cursor of the
 * next page, blank at the end.
 */
public class Clip {

	String id;
	String name;
	List<Article> articles;
	String next;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Article> getArticles() {
		return articles;
	}

	/**
	 * ClipItemManager hands this to CardLink, whose noMore then ends the paging.
	 */
	public String getNext() {
		return next;
	}
}

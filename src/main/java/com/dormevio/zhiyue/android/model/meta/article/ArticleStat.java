/*
 * Holds an article's statistics, of which only the comment count is kept.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleStat {

	int commentCount;

	public int getCommentCount() {
		return commentCount;
	}
}

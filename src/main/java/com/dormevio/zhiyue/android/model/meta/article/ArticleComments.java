package com.dormevio.zhiyue.android.model.meta.article;

import java.util.List;

/**
 * One page of an article's comments; lastId, the id of its last comment, asks for the next page
 * and is blank when there is none.
 */
public class ArticleComments {

	List<Comment> comments;
	String lastId;

	public List<Comment> getComments() {
		return comments;
	}

	/**
	 * Passed back as lastId to CommentManager.getArticleComment to get the following page.
	 */
	public String getLastId() {
		return lastId;
	}

	public static class Comment {
		String id;
		String userName;
		String text;

		public String getUserName() {
			return userName;
		}

		public String getText() {
			return text;
		}
	}
}

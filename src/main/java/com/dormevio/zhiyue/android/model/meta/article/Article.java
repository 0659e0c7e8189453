package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.Ad;
import com.dormevio.zhiyue.android.model.meta.user.User;

/**
 * One article of a clip's feed. updateTime is in milliseconds; pin puts it at the top of the
 * list, headline among the headlines.
 */
public class Article {

	/**
	 * The key ArticleManager keeps articles under; a second article with the same id replaces the
	 * first there.
	 */
	String id;
	String title;
	boolean pin;
	boolean headline;
	long updateTime;
	User creator;
	ArticleContent content;
	ArticleStat stat;
	Ad ad;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPin() {
		return pin;
	}

	/**
	 * CardLink.splitHeadline takes headline articles out of the card list.
	 */
	public boolean isHeadline() {
		return headline;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	/**
	 * Null for an article the app's staff posted.
	 */
	public User getCreator() {
		return creator;
	}

	public ArticleContent getContent() {
		return content;
	}

	public ArticleStat getStat() {
		return stat;
	}

	public Ad getAd() {
		return ad;
	}
}

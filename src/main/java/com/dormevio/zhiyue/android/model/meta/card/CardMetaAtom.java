/*
 * A card that pairs an article with its abstract and its chosen images. CardMetaBuilder creates
 * these cards and CardLink lists them.
 */
package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;

import java.util.List;

/**
 * One card of a feed: an article, its plain abstract and the images the card shows.
 */
public class CardMetaAtom {

	final Article article;
	final String articleAbstract;
	final List<ImageInfo> images;

	public CardMetaAtom(Article article, String articleAbstract, List<ImageInfo> images) {
		this.article = article;
		this.articleAbstract = articleAbstract;
		// The list is kept as given; from CardMetaBuilder it is a subList view of the article's
		// images.
		this.images = images;
	}

	public Article getArticle() {
		return article;
	}

	public boolean isPin() {
		// A card with no article counts as not pinned, just as getArticleTitle then gives null.
		return article != null && article.isPin();
	}

	public String getArticleTitle() {
		return article == null ? null : article.getTitle();
	}

	public String getArticleAbstract() {
		return articleAbstract;
	}

	public List<ImageInfo> getImages() {
		return images;
	}
}

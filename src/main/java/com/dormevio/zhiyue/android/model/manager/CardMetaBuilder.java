/*
 * Converts each article of a feed page into a CardMetaAtom and records the article in the shared
 * ArticleManager along the way. ClipItemManager calls build for the first page and for each later
 * one. Each abstract comes from turning the article's HTML into text and passing that text through
 * the abstract transform.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns a page of a clip into cards: keeps each article, and gives each card the plain abstract
 * of the article's HTML and at most maxPic of its images.
 */
public class CardMetaBuilder {

	final ArticleManager articleManager;
	final ArticleAbstractTransform articleAbstractTransform;
	final HtmlParserImpl htmlParser;
	/**
	 * Must not be negative, since subList(0, n) rejects n below 0; a value of 0 gives cards with
	 * no images.
	 */
	final int maxPic;

	public CardMetaBuilder(ArticleManager articleManager, AppClipManager appClipManager,
			ClipManager clipManager, ArticleAbstractTransform articleAbstractTransform,
			HtmlParserImpl htmlParser, int maxPic) {
		this.articleManager = articleManager;
		this.articleAbstractTransform = articleAbstractTransform;
		this.htmlParser = htmlParser;
		this.maxPic = maxPic;
	}

	public List<CardMetaAtom> build(Clip page) {
		List<CardMetaAtom> atoms = new ArrayList<CardMetaAtom>();
		// A page with no article list yields an empty list, not null.
		if (page.getArticles() == null) {
			return atoms;
		}
		for (Article article : page.getArticles()) {
			// The article is stored before its card is built, so ArticleManager holds every
			// article of the page once build returns.
			articleManager.put(article);
			// Missing content gives a null html, which is passed to htmlParser.toText as it is.
			String html = article.getContent() == null ? null : article.getContent().getHtml();
			List<ImageInfo> images = article.getContent() == null
					|| article.getContent().getImageInfos() == null ? Collections.<ImageInfo>emptyList()
					: article.getContent().getImageInfos();
			atoms.add(new CardMetaAtom(article,
					articleAbstractTransform.transform(htmlParser.toText(html)),
					images.subList(0, Math.min(maxPic, images.size()))));
		}
		return atoms;
	}
}

package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * An article's body as HTML, and its images.
 */
public class ArticleContent {

	/**
	 * CardMetaBuilder turns this into a card's plain abstract, and takes the card's images from
	 * imageInfos.
	 */
	String html;
	List<ImageInfo> imageInfos;

	public String getHtml() {
		return html;
	}

	/**
	 * May be null.
	 */
	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
}

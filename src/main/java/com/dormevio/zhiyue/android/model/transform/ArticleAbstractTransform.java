package com.dormevio.zhiyue.android.model.transform;

/**
 * Makes an article's abstract from its plain text: whitespace runs become one space, and a text
 * longer than maxLength is cut there and ends with "...".
 */
public class ArticleAbstractTransform {

	final int maxLength;

	public ArticleAbstractTransform(int maxLength) {
		this.maxLength = maxLength;
	}

	public String transform(String text) {
		// \\s misses no-break spaces and object replacement characters, so they are listed as
		// well.
		String plain = text.replaceAll("[\\s\\u00a0\\ufffc]+", " ").trim();
		// For example, maxLength 5 and "hello world" give "hello...". The result can be up to
		// maxLength + 3 long.
		return plain.length() > maxLength ? plain.substring(0, maxLength) + "..." : plain;
	}
}

package com.dormevio.zhiyue.android.model.transform;

import android.text.Html;

/**
 * Turns an article's HTML into its plain text.
 */
public class HtmlParserImpl {

	public String toText(String html) {
		// Null gives an empty text instead of failing, so callers need no null check.
		return html == null ? "" : Html.fromHtml(html).toString();
	}
}

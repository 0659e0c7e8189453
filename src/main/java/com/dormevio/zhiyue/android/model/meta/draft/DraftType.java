/*
 * Kinds of draft, which each Draft subclass reports through type().
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public enum DraftType {
	post, tougao, article, article_post, text_comment, audio_comment
}

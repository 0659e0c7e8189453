package com.dormevio.zhiyue.android.view.activity.main;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;

/**
 * What the feed frames share of their screen: the activity, its image fetcher and its loading
 * indicator.
 */
public class MainFrameContext {

	public final Context context;
	final ZhiyueScopedImageFetcher imageFetcher;
	final View loadingView;

	public MainFrameContext(Activity activity, ZhiyueScopedImageFetcher imageFetcher, View loadingView) {
		this.context = activity;
		this.imageFetcher = imageFetcher;
		this.loadingView = loadingView;
	}

	public Context getContext() {
		return context;
	}

	public DisplayMetrics getDisplayMetrics() {
		return context.getResources().getDisplayMetrics();
	}

	public LayoutInflater getInflater() {
		return LayoutInflater.from(context);
	}

	public ZhiyueApplication getApplication() {
		return (ZhiyueApplication) ((Activity) context).getApplication();
	}

	public ZhiyueScopedImageFetcher getImageFetcher() {
		return imageFetcher;
	}

	public void gotoArticle(CardMetaAtom cardMetaAtom, MainMeta mainMeta) {
		if (cardMetaAtom != null && cardMetaAtom.getArticle() != null) {
			context.startActivity(ArticleActivity.buildIntent(context, cardMetaAtom.getArticle().getId()));
		}
	}

	public void onBeginLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	public void onEndLoading() {
		loadingView.setVisibility(View.GONE);
	}
}

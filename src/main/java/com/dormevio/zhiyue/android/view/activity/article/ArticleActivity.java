package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An article the feed loaded: its title, its text and its comments.
 */
public class ArticleActivity extends FrameActivity {

	static final String ARTICLE_ID = "articleId";

	Article article;

	public static Intent buildIntent(Context context, String articleId) {
		return new Intent(context, ArticleActivity.class).putExtra(ARTICLE_ID, articleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		final ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		article = model.getArticleManager().get(getIntent().getStringExtra(ARTICLE_ID));
		if (article == null) {
			finish();
			return;
		}
		setTitle(article.getTitle());
		((TextView) findViewById(R.id.article_title)).setText(article.getTitle());
		if (article.getContent() != null && article.getContent().getHtml() != null) {
			((TextView) findViewById(R.id.article_text)).setText(Html.fromHtml(article.getContent().getHtml()));
		}
		new AsyncTask<Void, Void, ArticleComments>() {

			@Override
			protected ArticleComments doInBackground(Void... params) {
				try {
					return model.getClipManager().getArticleComment(article.getId(), null, 0, null, 0);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArticleComments comments) {
				List<String> rows = new ArrayList<String>();
				if (comments != null && comments.getComments() != null) {
					for (ArticleComments.Comment comment : comments.getComments()) {
						rows.add(comment.getUserName() + ": " + comment.getText());
					}
				}
				((ListView) findViewById(R.id.article_comments)).setAdapter(new ArrayAdapter<String>(
						ArticleActivity.this, android.R.layout.simple_list_item_1, rows));
			}
		}.execute();
	}
}

package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An article the feed loaded: its title, its text, its comments, and a button that shares it.
 */
public class ArticleActivity extends FrameActivity {

	static final String ARTICLE_ID = "articleId";
	static final int REQUEST_BIND_SINA = 1;
	static final int REQUEST_BIND_QQ_WEIBO = 2;
	static final int REQUEST_BIND_RENREN = 3;

	Article article;
	ShareInfo shareInfo;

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
		initShare(model);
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

	/**
	 * The share button opens the share dialog for the article; a vendor not bound yet opens its
	 * bind page.
	 */
	private void initShare(final ZhiyueModel model) {
		ArrayList<String> images = new ArrayList<String>();
		if (article.getContent() != null && article.getContent().getImageInfos() != null) {
			for (ImageInfo image : article.getContent().getImageInfos()) {
				images.add(image.getImageId());
			}
		}
		String text = ((TextView) findViewById(R.id.article_text)).getText().toString().trim();
		shareInfo = new ShareInfo(ShareInfo.ARTICLE, article.getId(), article.getTitle(), text, null,
				ZhiyueUrl.build("/api/article", "id", article.getId()),
				images.isEmpty() ? null : ZhiyueUrl.genImageUrl0(images.get(0), 0, 0), images);
		findViewById(R.id.article_share).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZhiyueApplication application = (ZhiyueApplication) getApplication();
				ShareAction shareAction = new ShareAction(ArticleActivity.this, shareInfo,
						application.createScopedImageFetcher(), model, new ArticleContentTransform(
								application.getSystemManager().getAppImageDir()), getLayoutInflater());
				shareAction.setWeiboNotBindOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

					@Override
					public void onNotBind(ShareInfo info, String venderId) {
						ShareAction.gotoBindSns(ArticleActivity.this, venderId, REQUEST_BIND_SINA,
								REQUEST_BIND_QQ_WEIBO, REQUEST_BIND_RENREN);
					}
				});
				shareAction.getDialog().show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ShareAction.onActivityResult(requestCode, resultCode, data, this, shareInfo,
				REQUEST_BIND_SINA, REQUEST_BIND_QQ_WEIBO, REQUEST_BIND_RENREN);
	}
}

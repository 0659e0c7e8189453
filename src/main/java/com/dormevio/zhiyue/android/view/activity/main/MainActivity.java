package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.service.NoticeType;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.main.card.MainCardFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.grid.MainGridFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.utils.notification.ZhiyueNotification;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

import java.util.List;

/**
 * The launcher: makes sure the clips and the user are loaded, then shows a clip's feed, the first
 * clip's unless the intent names one, as a card list or a grid as the clip says. Opened from an
 * article's push notice, it also shows that article.
 */
public class MainActivity extends FrameActivity implements IReLoadableMainActivity, IMainFrameStatus {

	static final String CLIP_ID = "clipId";
	static final int MENU_REFRESH = 1000;

	final MainMeta metaData = new MainMeta();
	MainFrameContext frameContext;
	CardLinkFetcher cardLinkFetcher;
	IMainFrameEvent frameEvent;

	public static Intent buildIntent(Context context, String clipId) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(CLIP_ID, clipId);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		frameContext = new MainFrameContext(this, application.createScopedImageFetcher(),
				findViewById(R.id.main_loading));
		cardLinkFetcher = new CardLinkFetcher(application.getZhiyueModel().getClipManager());
		LoadingEssentialDialog.checkAndLoad(this, new LoadingEssentialDialog.Callback() {

			@Override
			public void onLoadingFinished(boolean success) {
				if (success) {
					initSlidingMenu();
					showClip(getIntent().getStringExtra(CLIP_ID));
				} else {
					notice(R.string.load_essential_fail);
				}
			}
		});
		if (savedInstanceState == null) {
			openNotice(getIntent());
		}
	}

	/**
	 * A notice opened starts the next push's group anew; an article notice shows the article
	 * that it carries, so it needs no feed and no load.
	 */
	private void openNotice(Intent intent) {
		String type = intent.getStringExtra(ZhiyueNotification.NOTICE_TYPE);
		if (type == null) {
			return;
		}
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		application.getMessageNotifyService().clearHistory();
		if (NoticeType.ARTICLE.name().equals(type)) {
			try {
				PushVO push = JsonParser.getValueEx(intent.getStringExtra(ZhiyueNotification.NOTICE_JSON),
						PushVO.class);
				Article article = JsonParser.getValueEx(push.getArticleContent(), Article.class);
				application.getZhiyueModel().getArticleManager().put(article);
				startActivity(ArticleActivity.buildIntent(this, article.getId()));
			} catch (DataParserException e) {
				// A notice whose article cannot be read shows the main screen alone.
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showClip(intent.getStringExtra(CLIP_ID));
	}

	private void showClip(String clipId) {
		List<ClipMeta> clips = ((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips();
		if (clips == null || clips.isEmpty()) {
			return;
		}
		ClipMeta clip = clips.get(0);
		for (ClipMeta each : clips) {
			if (each.getId().equals(clipId)) {
				clip = each;
			}
		}
		reload(clip.getShowType(), clip.getId(), DataType.CLIP_FEED, clip.getName(), 0, false,
				true, false, clip.getTags(), false);
	}

	/**
	 * Shows another feed: a frame of the same show type is cleared and reused, else the old one
	 * leaves and a frame of the new type takes its place.
	 */
	@Override
	public void reload(CardLink.ShowType showType, String clipId, DataType dataType, String title,
			int sub, boolean privated, boolean main, boolean lbs, List<ClipMeta.Tag> tags,
			boolean hideOpenMenu) {
		boolean sameShowType = frameEvent != null && showType == metaData.getShowType();
		if (frameEvent != null) {
			frameEvent.destroy(sameShowType);
		}
		metaData.reset(clipId, title, dataType, showType, privated, tags, sub, lbs);
		metaData.setMain(main);
		metaData.setHideOpenMenu(hideOpenMenu);
		ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		metaData.setUserId(model.getUserId());
		setTitle(title);
		if (!sameShowType) {
			ViewGroup container = (ViewGroup) findViewById(R.id.main_frame);
			frameEvent = showType == CardLink.ShowType.grid ? new MainGridFrameEvent(cardLinkFetcher,
					metaData, frameContext, container, this, true) : new MainCardFrameEvent(
					cardLinkFetcher, metaData, frameContext, container, this);
		}
		frameEvent.load(sameShowType, false);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean show = super.onPrepareOptionsMenu(menu);
		if (frameEvent != null) {
			menu.add(Menu.NONE, MENU_REFRESH, MENU_REFRESH, R.string.refresh);
		}
		return show;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_REFRESH && frameEvent != null) {
			frameEvent.refresh(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Declares the contract for a screen that reloads its main feed from a show type, clip id, feed
 * kind, title and flags, with DataType naming the kinds of feed.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

public interface IReLoadableMainActivity {
	enum DataType {
		USER_FEED, CLIP_FEED,
		MYLIKE_FEED,

		CUTT_USER_DATA_LIKE,
		CUTT_USER_DATA_COMMENT,
		CUTT_USER_DATA_POST
	}

	void reload(CardLink.ShowType showType, String clipId, DataType dataType, String title, int sub, boolean privated, boolean main, boolean lbs,
                List<ClipMeta.Tag> tags, boolean hideOpenMenu);

}

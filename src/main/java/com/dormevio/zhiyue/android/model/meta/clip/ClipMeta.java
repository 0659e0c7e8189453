package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

import java.util.List;

/**
 * One of the app's clips (a column of articles in the menu): its id, name, how its feed shows,
 * and its tags.
 */
public class ClipMeta {

	String id;
	String name;
	CardLink.ShowType showType;
	List<Tag> tags;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public CardLink.ShowType getShowType() {
		return showType;
	}

	/**
	 * Each tag, together with the clip id, keys its own ClipItemManager in ClipItemManagers.
	 */
	public List<Tag> getTags() {
		return tags;
	}

	/**
	 * A tag that narrows a clip's feed.
	 */
	public static class Tag {
		String id;
		String name;
	}
}

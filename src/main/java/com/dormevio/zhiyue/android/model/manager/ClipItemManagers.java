/*
 * Holds one ClipItemManager per clip and tag pair, keyed by "clipId/tagId", in an access-ordered
 * LinkedHashMap. Once capacity is exceeded, the map drops the entry used least recently. Every
 * method is synchronized, because LinkedHashMap is not thread-safe and even a get reorders it.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The ClipItemManager of each clip and tag, at most capacity of them; the one used least recently
 * goes first.
 */
public class ClipItemManagers {

	final CardMetaBuilder cardMetaBuilder;
	final ZhiyueApi api;
	final Map<String, ClipItemManager> managers;

	public ClipItemManagers(final int capacity, ArticleManager articleManager,
			UserManager userManager, AppCountsManager appCountsManager,
			CardMetaBuilder cardMetaBuilder, ZhiyueApi api) {
		this.cardMetaBuilder = cardMetaBuilder;
		this.api = api;
		// The argument true sets access order, so both get and put move an entry to the end of the
		// map.
		managers = new LinkedHashMap<String, ClipItemManager>(capacity, 0.75f, true) {

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, ClipItemManager> eldest) {
				// Checked after each put. With capacity 2, adding a third key evicts whichever of
				// the other two was touched least recently.
				return size() > capacity;
			}
		};
	}

	static String key(String clipId, String tagId) {
		// A null tag becomes the text "null", so a null tag and the tag "null" share one manager.
		return clipId + "/" + tagId;
	}

	public synchronized ClipItemManager get(String clipId, String tagId) {
		return managers.get(key(clipId, tagId));
	}

	public synchronized ClipItemManager grab(String clipId, String tagId) {
		ClipItemManager manager = managers.get(key(clipId, tagId));
		// Creates the manager on first use, whereas get returns null for an unknown pair. The new
		// manager is given only clipId; the tag is passed in later calls.
		if (manager == null) {
			manager = new ClipItemManager(api, cardMetaBuilder, clipId);
			managers.put(key(clipId, tagId), manager);
		}
		return manager;
	}

	public synchronized ClipItemManager remove(String clipId, String tagId) {
		return managers.remove(key(clipId, tagId));
	}
}

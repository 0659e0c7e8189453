package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The pushes shown as one notification, and the id of the latest.
 */
public class Notice {

	/**
	 * The groups of notifications; the name is the notification's tag.
	 */
	public enum ShowType {
		NEW_MESSAGE, COMMENT_REPLY, SYSTEM_MESSAGE, ARTICLE
	}

	final List<String> messages = new ArrayList<String>();
	PushVO last;
	int lastNoticeId;

	/**
	 * The group keeps every message in arrival order, but only the latest push and its notice id.
	 */
	void add(PushVO pushVO, int noticeId) {
		messages.add(pushVO.getMsg());
		last = pushVO;
		lastNoticeId = noticeId;
	}

	public int getLastNoticeId() {
		return lastNoticeId;
	}

	/**
	 * The latest push, carrying the text of the whole group.
	 */
	public PushVO megerToPush() {
		// This changes the latest push itself. Call it only after add, since an empty group has no
		// latest push.
		last.setMsg(formatMessage());
		return last;
	}

	/**
	 * The latest push's text, after the count when the group has more than one.
	 */
	public String formatMessage() {
		String latest = messages.get(messages.size() - 1);
		// For example, three messages put "[3条] " before the latest one's text.
		return messages.size() == 1 ? latest : "[" + messages.size() + "条] " + latest;
	}
}

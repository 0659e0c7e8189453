/*
 * Keeps one Notice per show type, so pushes whose types map to the same show type collect in one
 * group, whose size and latest text make one notification; clear empties every group.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Groups the pushes shown so far by how they show.
 */
public class NoticeManager {

	final Map<Notice.ShowType, Notice> notices = new HashMap<Notice.ShowType, Notice>();

	public static Notice.ShowType getNoticeShowType(NoticeType noticeType) {
		switch (noticeType) {
		case ARTICLE:
			return Notice.ShowType.ARTICLE;
		case CHATTING:
		case GROUP_CHATTING_MESSAGE:
			return Notice.ShowType.NEW_MESSAGE;
		case SYSTEM_COMMENT_REPLY:
			return Notice.ShowType.COMMENT_REPLY;
		// SYSTEM_MESSAGE, CONTRIB and BAN all show as system messages.
		default:
			return Notice.ShowType.SYSTEM_MESSAGE;
		}
	}

	private static Notice.ShowType showType(PushVO pushVO) {
		return getNoticeShowType(NoticeType.getNoticeType(pushVO.getType()));
	}

	public void clear() {
		notices.clear();
	}

	/**
	 * The group this push joins, or null.
	 */
	public Notice get(PushVO pushVO) {
		return notices.get(showType(pushVO));
	}

	public Notice add(PushVO pushVO, int noticeId) {
		Notice notice = notices.get(showType(pushVO));
		// The first push of a show type starts its group; later ones join it.
		if (notice == null) {
			notice = new Notice();
			notices.put(showType(pushVO), notice);
		}
		notice.add(pushVO, noticeId);
		return notice;
	}
}

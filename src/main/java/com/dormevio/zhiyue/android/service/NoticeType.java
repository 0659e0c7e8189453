package com.dormevio.zhiyue.android.service;

/**
 * The kinds of push message, by the type code the push carries.
 */
public enum NoticeType {
	/**
	 * These codes must match PushVO's type values, because getNoticeType looks a kind up by this
	 * number.
	 */
	ARTICLE(1), CHATTING(2), SYSTEM_MESSAGE(3), SYSTEM_COMMENT_REPLY(4), CONTRIB(5),
	GROUP_CHATTING_MESSAGE(6), BAN(7);

	final int code;

	NoticeType(int code) {
		this.code = code;
	}

	/**
	 * Null for an unknown code.
	 */
	public static NoticeType getNoticeType(int code) {
		for (NoticeType type : values()) {
			if (type.code == code) {
				return type;
			}
		}
		return null;
	}
}

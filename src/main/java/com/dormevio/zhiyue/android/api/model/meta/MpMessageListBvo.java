package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * One page of a conversation's messages, oldest first. prev asks for the older page (blank when
 * there is none), next for the messages after this page.
 */
public class MpMessageListBvo {

	List<MpMessageBvo> messages;
	String prev;
	String next;

	/**
	 * This constructor is for reading from JSON. The other builds a page for storeMpList.
	 */
	MpMessageListBvo() {
	}

	public MpMessageListBvo(List<MpMessageBvo> messages, String prev, String next) {
		// The list is kept as passed, not copied.
		this.messages = messages;
		this.prev = prev;
		this.next = next;
	}

	public List<MpMessageBvo> getMessages() {
		return messages;
	}

	public String getPrev() {
		return prev;
	}

	public String getNext() {
		return next;
	}
}

package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one conversation, oldest first, with the cursors of its older (prev) and newer
 * (next) messages on the server.
 */
public class ChattingMessages {

	final List<ChattingMessage> messages = new ArrayList<ChattingMessage>();
	String prev;
	String next;

	/**
	 * The messages of page; an empty list when page is null.
	 */
	public ChattingMessages(MpMessageListBvo page) {
		// From a null page both cursors stay null. Otherwise prev is set here and next through
		// addList.
		if (page != null) {
			prev = page.getPrev();
			addList(page, false);
		}
	}

	/**
	 * Puts an older page (prev true) before the messages and takes its prev cursor, or a newer one
	 * after them and takes its next cursor.
	 */
	public void addList(MpMessageListBvo page, boolean prev) {
		// page must not be null. A page whose message list is null still moves the cursor.
		List<ChattingMessage> added = new ArrayList<ChattingMessage>();
		if (page.getMessages() != null) {
			for (MpMessageBvo bvo : page.getMessages()) {
				added.add(new ChattingMessage(bvo));
			}
		}
		if (prev) {
			// Inserted at 0 so an older page keeps its order before the oldest held: [3,4] plus
			// older [1,2] gives [1,2,3,4].
			messages.addAll(0, added);
			this.prev = page.getPrev();
		} else {
			messages.addAll(added);
			next = page.getNext();
		}
	}

	public List<ChattingMessage> getMessages() {
		return messages;
	}

	public String getPrev() {
		return prev;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * The last message of type "system", or null.
	 */
	public ChattingMessage getLastSystemMessage() {
		// Searched from the end, so the newest system message is returned.
		for (int i = messages.size() - 1; i >= 0; i--) {
			if ("system".equals(messages.get(i).bvo.getType())) {
				return messages.get(i);
			}
		}
		return null;
	}

	public MpMessageListBvo toBvo() {
		List<MpMessageBvo> bvos = new ArrayList<MpMessageBvo>();
		for (ChattingMessage message : messages) {
			bvos.add(message.bvo);
		}
		// The server form, in the same order, with both cursors as held.
		return new MpMessageListBvo(bvos, prev, next);
	}
}

package com.dormevio.zhiyue.android.model.meta.chatting;

import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;

/**
 * One message of a conversation.
 */
public class ChattingMessage {

	/**
	 * The server's message as it came, kept so ChattingMessages.toBvo can give it back.
	 */
	final MpMessageBvo bvo;

	public ChattingMessage(MpMessageBvo bvo) {
		this.bvo = bvo;
	}

	/**
	 * The text, sticker id, server image id or audio file name.
	 */
	public String getMessage() {
		return bvo.getMessage();
	}
}

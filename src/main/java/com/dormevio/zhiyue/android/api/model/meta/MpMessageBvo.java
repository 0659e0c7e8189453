package com.dormevio.zhiyue.android.api.model.meta;

/**
 * One chat message as the server gives it: its type ("text", "sticker", "image", "audio" or
 * "system") and its message, the text, sticker id, image id or audio file name.
 */
public class MpMessageBvo {

	String id;
	String type;
	String message;

	/**
	 * Only this package can construct one; its fields come from the server's JSON.
	 */
	MpMessageBvo() {
	}

	public String getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}

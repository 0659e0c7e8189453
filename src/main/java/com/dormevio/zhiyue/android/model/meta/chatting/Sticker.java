package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * A sticker that can be sent in a chat, known by its id.
 */
public class Sticker {

	final String id;

	/**
	 * This id is what a sticker message carries as its message text.
	 */
	public Sticker(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}

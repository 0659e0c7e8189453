package com.dormevio.zhiyue.android.model.exception;

/**
 * A clip's feed could not be loaded.
 */
public class GetClipFailedException extends Exception {

	/**
	 * Thrown by ClipItemManager when the server gives no page for a clip; the message names the
	 * clip id.
	 */
	public GetClipFailedException(String message) {
		super(message);
	}
}

package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when a value cannot be written as JSON.
 */
public class JsonFormaterException extends Exception {

	/**
	 * Only a message is kept; no cause is attached.
	 */
	public JsonFormaterException(String message) {
		super(message);
	}
}

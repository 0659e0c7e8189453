package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when content cannot be read as the expected JSON.
 */
public class DataParserException extends Exception {

	/**
	 * Only a message is kept; no cause is attached.
	 */
	public DataParserException(String message) {
		super(message);
	}
}

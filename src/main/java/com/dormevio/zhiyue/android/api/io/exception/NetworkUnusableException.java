package com.dormevio.zhiyue.android.api.io.exception;

/**
 * Thrown when the server cannot be reached.
 */
public class NetworkUnusableException extends Exception {

	/**
	 * ZhiyueApi sets the message to the url, " : ", and the socket error's text.
	 */
	public NetworkUnusableException(String message) {
		super(message);
	}
}

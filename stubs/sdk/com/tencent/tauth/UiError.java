/*
 * Stand-in for the QQ open SDK (its old com.tencent.tauth layout), which cannot be had here: no QQ
 * app runs beside this one. A share is checked as the SDK would (an app id, a local image that
 * exists), recorded, and answered through the listener.
 */
package com.tencent.tauth;

public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}

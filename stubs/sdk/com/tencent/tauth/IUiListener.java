/*
 * Stand-in for the QQ open SDK (its old com.tencent.tauth layout), which cannot be had here: no QQ
 * app runs beside this one. A share is checked as the SDK would (an app id, a local image that
 * exists), recorded, and answered through the listener.
 */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}

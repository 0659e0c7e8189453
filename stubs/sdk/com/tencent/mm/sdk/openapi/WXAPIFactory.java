/*
 * Stand-in for the WeChat SDK (its old libammsdk layout), which cannot be had here: no WeChat app
 * runs beside this one. It registers, reports the supported API of an installed WeChat from the
 * system property "wechat.supportApi" (0, none, when unset) and records each request it is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/**
	 * Every request sent, oldest first.
	 */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = id != null && id.equals(appId);
				return registered;
			}

			@Override
			public int getWXAppSupportAPI() {
				return Integer.getInteger("wechat.supportApi", 0);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Unlike the SDK, this stub runs no checkArgs on a request before sending it.
				if (!registered || getWXAppSupportAPI() == 0) {
					return false;
				}
				SENT.add(req);
				return true;
			}
		};
	}
}

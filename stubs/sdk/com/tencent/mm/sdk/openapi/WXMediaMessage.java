/*
 * Stand-in for the WeChat SDK (its old libammsdk layout), which cannot be had here: no WeChat app
 * runs beside this one. It registers, reports the supported API of an installed WeChat from the
 * system property "wechat.supportApi" (0, none, when unset) and records each request it is sent.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	/**
	 * Keeps the bitmap as JPEG bytes.
	 */
	public final void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}

/*
 * Stand-in for the WeChat SDK (its old libammsdk layout), which cannot be had here: no WeChat app
 * runs beside this one. It registers, reports the supported API of an installed WeChat from the
 * system property "wechat.supportApi" (0, none, when unset) and records each request it is sent.
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}

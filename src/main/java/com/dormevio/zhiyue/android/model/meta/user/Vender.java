package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A share vendor the user can bind: its id (one of the tags), name, bind page url, and whether
 * that page needs the session cookie.
 */
public class Vender {

	/**
	 * These values are compared with getId() case-sensitively, so each tag must match the vendor
	 * id exactly.
	 */
	public static final String SINA_WEIBO_TAG = "sina";
	public static final String RENREN_TAG = "renren";
	public static final String TENGXUN_WEIBO_TAG = "qqweibo";

	String id;
	String name;
	String url;
	boolean cookie;
	boolean bound;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public boolean needCookie() {
		return cookie;
	}

	/**
	 * Whether the user has bound an account of this vendor.
	 */
	public boolean isBound() {
		return bound;
	}
}

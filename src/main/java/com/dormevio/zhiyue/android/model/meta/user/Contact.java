package com.dormevio.zhiyue.android.model.meta.user;

/**
 * A submission's contact details.
 */
public class Contact {

	/**
	 * These fields have no accessors, so they are reachable only within this package or by
	 * reflection.
	 */
	String name;
	String phone;
}

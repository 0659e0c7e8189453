/*
 * Holds a coupon shop's name, tel and itemId, read through getters.
 */
package com.dormevio.zhiyue.android.model.meta.coupon;

/**
 * The shop of a coupon.
 */
public class CouponShopMeta {

	String name;
	String tel;
	String itemId;

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getItemId() {
		return itemId;
	}
}

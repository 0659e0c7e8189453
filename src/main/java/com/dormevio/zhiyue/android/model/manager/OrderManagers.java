package com.dormevio.zhiyue.android.model.manager;

/**
 * The managers of shops and orders.
 */
public class OrderManagers {

	/**
	 * One CouponClipManager for the life of this object, so every caller shares the same shop
	 * info.
	 */
	final CouponClipManager couponClipManager = new CouponClipManager();

	public CouponClipManager getCouponClipManager() {
		return couponClipManager;
	}
}

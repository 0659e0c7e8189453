/*
 * A data holder with getters only; CouponClipManager stores these by shop id.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A shop or order item.
 */
public class OrderItemMeta {

	String title;
	String ownerTel;
	String itemId;

	public String getTitle() {
		return title;
	}

	public String getOwnerTel() {
		return ownerTel;
	}

	public String getItemId() {
		return itemId;
	}
}

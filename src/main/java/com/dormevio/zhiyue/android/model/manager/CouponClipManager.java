package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;

import java.util.HashMap;
import java.util.Map;

/**
 * The shop info of coupons, kept in memory by the coupon's item id once fetched.
 */
public class CouponClipManager {

	final Map<String, OrderItemMeta> shops = new HashMap<String, OrderItemMeta>();

	/**
	 * Null for a shop never added; adding the same id again replaces the earlier info.
	 */
	public synchronized OrderItemMeta getShopInfo(String shopId) {
		return shops.get(shopId);
	}

	public synchronized void addShopInfo(String shopId, OrderItemMeta meta) {
		shops.put(shopId, meta);
	}
}

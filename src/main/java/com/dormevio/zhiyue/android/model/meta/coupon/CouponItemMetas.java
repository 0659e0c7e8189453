package com.dormevio.zhiyue.android.model.meta.coupon;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of coupons and the cursor of the next page ("" or none: no more).
 */
public class CouponItemMetas {

	List<CouponItemMeta> items = new ArrayList<CouponItemMeta>();
	String next;

	public List<CouponItemMeta> getItems() {
		return items;
	}

	public int size() {
		return items.size();
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}

	/**
	 * The cursor as a number; 0 when there is none.
	 */
	public long getLongNext() {
		// Long.parseLong throws on null, empty, non-numeric or out-of-range text, and each of
		// those gives 0; "42" gives 42.
		try {
			return Long.parseLong(next);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

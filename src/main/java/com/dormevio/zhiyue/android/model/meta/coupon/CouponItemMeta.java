package com.dormevio.zhiyue.android.model.meta.coupon;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

/**
 * One coupon: what it offers, its dates (yyyy-MM-dd), how many there are and are left, and its
 * shop. A taken coupon also has its number and status; the server's answer to taking or
 * cancelling one has a result (0: done) and else a message.
 */
public class CouponItemMeta {

	String id;
	String num;
	String title;
	String desc;
	String from;
	String to;
	List<ImageInfo> images;
	int total;
	int left;
	int status;
	CouponShopMeta shop;
	/**
	 * CouponClipManager keys shop info by a coupon's item id.
	 */
	String itemId;
	int result;
	String message;

	public String getId() {
		return id;
	}

	public String getNum() {
		return num;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public List<ImageInfo> getImages() {
		return images;
	}

	public int getTotal() {
		return total;
	}

	public int getLeft() {
		return left;
	}

	/**
	 * The only setter here: left may change on the client, while every other field stays as the
	 * server gave it.
	 */
	public void setLeft(int left) {
		this.left = left;
	}

	public int getStatus() {
		return status;
	}

	public CouponShopMeta getShop() {
		return shop;
	}

	public String getItemId() {
		return itemId;
	}

	/**
	 * The answer to taking or cancelling a coupon; when it is not 0, getMessage gives the reason.
	 */
	public int getResult() {
		return result;
	}

	public String getMessage() {
		return message;
	}
}

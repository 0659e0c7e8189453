/*
 * Holds the signed-in user as ZhiyueApi.queryUserMe parses it, from the server's answer or from
 * the local copy. queryUserMe copies its userId into the user settings, and ZhiyueModel.queryUser
 * wraps it in a User. It has no setters, so its values come only from the parsed JSON.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.Vender;

import java.util.List;

/**
 * The server's object for the signed-in user. createTime is in epoch seconds, expireSeconds -1
 * never expires, and the int flags are 0 or 1.
 */
public class VoUserMe {

	/**
	 * Becomes the user id kept in the user settings whenever queryUserMe finds a user.
	 */
	String userId;
	String name;
	String avatar;
	String desc;
	String phone;
	String addr;
	long createTime;
	long expireSeconds;
	int anonymous;
	int blockComment;
	int role;
	int vip;
	int shop;
	int blocked;
	int block;
	int following;
	PortalRegion region;
	/**
	 * getVendors returns this list itself, so any change a caller makes to it shows here too.
	 */
	List<Vender> vendors;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getDesc() {
		return desc;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddr() {
		return addr;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getExpireSeconds() {
		return expireSeconds;
	}

	public int getAnonymous() {
		return anonymous;
	}

	public int getBlockComment() {
		return blockComment;
	}

	public int getRole() {
		return role;
	}

	public int getVip() {
		return vip;
	}

	public int getShop() {
		return shop;
	}

	public int getBlocked() {
		return blocked;
	}

	public int getBlock() {
		return block;
	}

	public int getFollowing() {
		return following;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public List<Vender> getVendors() {
		return vendors;
	}
}

/*
 * Checks that User wraps a VoUserMe parsed from JSON. It keeps the plain fields, turns integer
 * flags into booleans and exposes the bound vendors. VIP, admin and anonymous status depend on the
 * expiry time.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import org.junit.Test;

public class UserTest {

	/**
	 * Wraps the given fields in JSON with a fixed userId of u1, so fields has to begin with a
	 * comma.
	 */
	static User user(String fields) throws Exception {
		return new User(JsonParser.getValueEx("{\"userId\":\"u1\"" + fields + "}", VoUserMe.class));
	}

	@Test
	public void keepsTheServersFieldsAndFlags() throws Exception {
		// Flag codes differ by field: anonymous 2 and block 0 read false, while blocked 2 and
		// following 1 read true.
		User u = user(",\"name\":\"N\",\"phone\":\"139\",\"anonymous\":2,\"expireSeconds\":-1,\"blocked\":2,\"block\":0,"
				+ "\"following\":1,\"region\":{\"name\":\"R\"},\"vendors\":[{\"id\":\"sina\",\"name\":\"Weibo\","
				+ "\"url\":\"http://bind\",\"cookie\":true}]");
		assertEquals("u1", u.getId());
		assertEquals("N", u.getName());
		assertEquals("139", u.getPhone());
		assertEquals("R", u.getRegionName());
		assertFalse(u.isAnonymous());
		assertTrue(u.isBlocked());
		assertFalse(u.isBlock());
		assertTrue(u.isFollowing());
		Vender sina = u.getVendors().getVendor(Vender.SINA_WEIBO_TAG);
		assertEquals("http://bind", sina.getUrl());
		assertTrue(sina.needCookie());
		// A vendor missing from the list gives null.
		assertNull(u.getVendors().getVendor(Vender.RENREN_TAG));

		User plain = user(",\"anonymous\":1");
		assertTrue(plain.isAnonymous());
		// Without vendors the list is null, and a missing region reads as an empty name.
		assertNull(plain.getVendors());
		assertEquals("", plain.getRegionName());
	}

	@Test
	public void vipAdminAndAnonymousFollowTheExpiry() throws Exception {
		// Seconds, the unit of createTime and expireSeconds.
		long now = System.currentTimeMillis() / 1000;
		// An expireSeconds of -1 never expires.
		User never = user(",\"vip\":1,\"role\":1,\"createTime\":1,\"expireSeconds\":-1");
		assertTrue(never.isVip() && never.isAdmin() && !never.isAnonymous());
		// The limit is createTime plus expireSeconds. At exactly 100 seconds old the user is still
		// VIP and admin; at 101 both are gone and the user reads as anonymous.
		User edge = user(",\"vip\":1,\"role\":1,\"createTime\":" + (now - 100) + ",\"expireSeconds\":100");
		assertTrue(edge.isVip() && edge.isAdmin() && !edge.isAnonymous());
		User expired = user(",\"vip\":1,\"role\":1,\"createTime\":" + (now - 101) + ",\"expireSeconds\":100");
		assertFalse(expired.isVip() || expired.isAdmin());
		assertTrue(expired.isAnonymous());
	}
}

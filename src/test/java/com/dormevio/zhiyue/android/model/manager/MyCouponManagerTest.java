/*
 * Tests MyCouponManager against the StubServer. The manager keeps the signed-in user's coupons in
 * one cached list per status: loadNew loads a list, loadMore extends it, and clear drops lists
 * from memory. Taking or cancelling a coupon updates the status 0 list and the server's stock.
 * Each test signs in first as the user whose token is t2001.
 */
package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyCouponManagerTest {

	ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
	MyCouponManager coupons = app.getZhiyueModel().getMyCouponManager();

	@Before
	public void signIn() {
		new UserSettings(app).setToken("t2001");
	}

	@Test
	public void pagesByStatusAndTakingOrCancellingUpdatesTheList() throws Exception {
		StubServer server = TestServer.start();
		// The first page has five; loadMore adds the one left and returns 1, then 0, leaving six
		// cached for status 0.
		assertEquals(5, coupons.loadNew(0).size());
		assertEquals(1, coupons.loadMore(0));
		assertEquals(0, coupons.loadMore(0));
		assertEquals(6, coupons.getItems(0).size());
		assertEquals("旧年优惠", coupons.loadNew(1).getItems().get(0).getTitle());

		// Taking coupon k1 adds it to the status 0 list, making seven, and cancelling it by its
		// num returns result 0 and removes it again.
		CouponItemMeta taken = coupons.getCouponForCustomer("k1");
		assertEquals(7, coupons.getItems(0).size());
		assertEquals(0, coupons.removeCouponForCustomer(taken.getNum(), 0).getResult());
		assertEquals(6, coupons.getItems(0).size());
		// After the take and the cancel, the server's left count for the first coupon reads 3.
		assertEquals(3, server.data().at("/coupons/0/left").asInt());

		// clear empties memory for every status, but offline loadNew(0) still returns six, so the
		// stored copy survives clear.
		coupons.clear();
		assertNull(coupons.getItems(0));
		server.stop();
		assertEquals(6, coupons.loadNew(0).size());
	}

	@Test
	public void outOfRangeStatusesAndRefusalsAreNotCached() throws Exception {
		StubServer server = TestServer.start();
		// A page size of four makes the four taken coupons with status 1 fill exactly one page;
		// the fifth has status 2.
		server.data().put("pageSize", 4);
		for (int i = 0; i < 5; i++) {
			server.data().withArray("taken").addObject().put("num", "M" + i).put("couponId", "k3")
					.put("userId", "u2001").put("status", i < 4 ? 1 : 2);
		}
		// Status -1 has no cached list.
		assertNull(coupons.getItems(-1));
		assertEquals(4, coupons.loadMore(1));
		// The second loadMore asks with next=4 and returns one more, five in total.
		assertEquals(1, coupons.loadMore(1));
		assertTrue(server.log().contains("GET /api/coupon/my?status=1&next=4"));
		// Loading other statuses, remotely too, leaves the status 1 list in place; clear(1) then
		// drops only that list.
		coupons.loadNew(2);
		coupons.loadNew(0);
		coupons.loadNew(ExcuteType.REMOTE_FIRST, 0);
		assertEquals(5, coupons.getItems(1).size());
		coupons.clear(1);
		assertNull(coupons.getItems(1));
		// Status 2 holds M4, the only taken coupon with status 2.
		assertEquals("M4", coupons.getItems(2).getItems().get(0).getNum());
		// Status 3 gives loadMore nothing to add.
		assertEquals(0, coupons.loadMore(3));
		// A refused take returns the server's message and does not add to the status 0 list, which
		// still has its four.
		assertEquals("您已领取过该优惠券", coupons.getCouponForCustomer("k2").getMessage());
		assertEquals(4, coupons.getItems(0).size());
		coupons.clear(0);
		assertNull(coupons.getItems(0));
	}
}

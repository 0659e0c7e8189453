package com.dormevio.zhiyue.android.model.manager;

import static org.junit.Assert.*;

import com.dormevio.zhiyue.android.TestServer;
import com.dormevio.zhiyue.android.ZhiyueApplication;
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
		assertEquals(5, coupons.loadNew(0).size());
		assertEquals(1, coupons.loadMore(0));
		assertEquals(0, coupons.loadMore(0));
		assertEquals(6, coupons.getItems(0).size());
		assertEquals("旧年优惠", coupons.loadNew(1).getItems().get(0).getTitle());

		CouponItemMeta taken = coupons.getCouponForCustomer("k1");
		assertEquals(7, coupons.getItems(0).size());
		assertEquals(0, coupons.removeCouponForCustomer(taken.getNum(), 0).getResult());
		assertEquals(6, coupons.getItems(0).size());
		assertEquals(3, server.data().at("/coupons/0/left").asInt());

		coupons.clear();
		assertNull(coupons.getItems(0));
		server.stop();
		assertEquals(6, coupons.loadNew(0).size());
	}

	@Test
	public void outOfRangeStatusesAndRefusalsAreNotCached() throws Exception {
		TestServer.start();
		assertNull(coupons.getItems(-1));
		assertEquals(1, coupons.loadNew(1).size());
		assertNull(coupons.getItems(1));
		assertEquals(0, coupons.loadMore(3));
		coupons.loadNew(0);
		coupons.clear(0);
		assertEquals("您已领取过该优惠券", coupons.getCouponForCustomer("k2").getMessage());
		assertEquals(5, coupons.getItems(0).size());
	}
}

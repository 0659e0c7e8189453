package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Loads or takes a coupon in the background: onBegin before, then handle on the UI thread with
 * the coupon or the error.
 */
public class CouponAsyncTask {

	final ZhiyueModel model;

	public CouponAsyncTask(ZhiyueModel model) {
		this.model = model;
	}

	public interface CouponItemCallback {
		void onBegin();

		void handle(Exception error, CouponItemMeta couponItemMeta);
	}

	public void getCouponInfo(final String couponId, CouponItemCallback callback) {
		new Load(callback) {

			@Override
			CouponItemMeta load() throws Exception {
				return model.getApi().getCoupon(couponId);
			}
		}.execute();
	}

	/**
	 * Takes the coupon through MyCouponManager, so that it joins the cached list of its status.
	 */
	public void getCouponForCustomer(final String couponId, CouponItemCallback callback) {
		new Load(callback) {

			@Override
			CouponItemMeta load() throws Exception {
				return model.getMyCouponManager().getCouponForCustomer(couponId);
			}
		}.execute();
	}

	/**
	 * Each call runs one load. The subclass's load runs off the UI thread, and either the coupon
	 * or the error reaches handle.
	 */
	abstract static class Load extends AsyncTask<Void, Void, CouponItemMeta> {

		final CouponItemCallback callback;
		Exception error;

		Load(CouponItemCallback callback) {
			this.callback = callback;
		}

		abstract CouponItemMeta load() throws Exception;

		@Override
		protected void onPreExecute() {
			callback.onBegin();
		}

		@Override
		protected CouponItemMeta doInBackground(Void... params) {
			try {
				return load();
			} catch (Exception e) {
				// A failed load hands handle a null coupon and the error; a successful one hands
				// it a null error.
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(CouponItemMeta result) {
			callback.handle(error, result);
		}
	}
}

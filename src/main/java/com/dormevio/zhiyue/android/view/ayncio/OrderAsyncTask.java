package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Fetches a shop (order item) in the background: onBegin before, then handle on the UI thread
 * with the shop or the error.
 */
public class OrderAsyncTask {

	final ZhiyueModel model;

	public OrderAsyncTask(ZhiyueModel model) {
		this.model = model;
	}

	public interface OrderItemCallback {
		void onBegin();

		void handle(Exception error, OrderItemMeta orderItemMeta);
	}

	/**
	 * The shop is always asked of the server; refresh is not used.
	 */
	public void getOrderInfo(final String itemId, boolean refresh, final OrderItemCallback callback) {
		new AsyncTask<Void, Void, OrderItemMeta>() {

			Exception error;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request starts.
				callback.onBegin();
			}

			@Override
			protected OrderItemMeta doInBackground(Void... params) {
				try {
					return model.getApi().getOrderItem(itemId);
				} catch (Exception e) {
					// handle then runs with this error and a null shop.
					error = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(OrderItemMeta result) {
				callback.handle(error, result);
			}
		}.execute();
	}
}

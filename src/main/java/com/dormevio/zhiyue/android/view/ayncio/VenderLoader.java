package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

/**
 * Finds out in the background whether the user has bound a vendor.
 */
public class VenderLoader {

	public interface CheckCallbak {
		void onBinded(Object context);

		void onNotBinded(Object context);
	}

	/**
	 * Loads the user as type says, trying up to tries times, then tells the callback, on the UI
	 * thread, whether the vendor is bound; context is handed back as it is.
	 */
	public static void check(final ZhiyueModel model, final String venderId, final ExcuteType type,
			final int tries, final CheckCallbak callback, final Object context, final boolean isNav,
			final boolean isFixNav) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stops at the first query that succeeds. With tries at 0 or less no query runs,
				// and the vendors already held decide.
				for (int i = 0; i < tries; i++) {
					try {
						model.queryUser(type, isNav, isFixNav);
						break;
					} catch (Exception e) {
					}
				}
				// Read even if every try failed, so the vendors already held answer. A missing
				// list or vendor counts as not bound.
				Vendors vendors = model.getVendors();
				Vender vender = vendors == null ? null : vendors.getVendor(venderId);
				return vender != null && vender.isBound();
			}

			@Override
			protected void onPostExecute(Boolean bound) {
				if (bound) {
					callback.onBinded(context);
				} else {
					callback.onNotBinded(context);
				}
			}
		}.execute();
	}
}

package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Intent;

import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderPreviewActivity;

/**
 * Opens the shop (order item) preview screen.
 */
public class OrderPreviewActivityFactory {

	public static void start(Activity activity, OrderItemMeta meta) {
		activity.startActivity(buildIntent(activity, meta.getTitle(), meta.getItemId()).putExtra(
				OrderPreviewActivity.SHOP_TEL, meta.getOwnerTel()));
	}

	public static Intent buildIntent(Activity activity, String shopName, String shopItemId) {
		return new Intent(activity, OrderPreviewActivity.class).putExtra(
				OrderPreviewActivity.SHOP_NAME, shopName).putExtra(OrderPreviewActivity.SHOP_ITEM_ID,
				shopItemId);
	}
}

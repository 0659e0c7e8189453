package com.dormevio.zhiyue.android.model.meta.order;

/**
 * A shop or order item.
 */
public class OrderItemMeta {
}

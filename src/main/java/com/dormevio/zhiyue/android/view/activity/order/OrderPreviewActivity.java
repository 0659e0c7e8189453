package com.dormevio.zhiyue.android.view.activity.order;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * The shop screen, in its plainest form: the shop's name as the title and its phone when known.
 * The shop's item id comes along in SHOP_ITEM_ID.
 */
public class OrderPreviewActivity extends FrameActivity {

	public static final String SHOP_NAME = "shopName";
	public static final String SHOP_ITEM_ID = "shopItemId";
	public static final String SHOP_TEL = "shopTel";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(SHOP_NAME));
		TextView tel = new TextView(this);
		// A missing phone leaves the text empty; this one text is the whole screen.
		tel.setText(getIntent().getStringExtra(SHOP_TEL));
		setContentView(tel);
		initSlidingMenu(false);
	}
}

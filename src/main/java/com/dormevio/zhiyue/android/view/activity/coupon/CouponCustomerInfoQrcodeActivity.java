package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * A taken coupon: its title, its number, a placeholder square for its QR code, and a button that
 * gives it back; once given back the screen finishes with RESULT_OK.
 */
public class CouponCustomerInfoQrcodeActivity extends FrameActivity {

	static final String TakenCoupon = "takenCoupon";

	CouponItemMeta coupon;

	/**
	 * canJump is not used by this screen.
	 */
	public static void start(Activity activity, CouponItemMeta takenCoupon, boolean canJump,
			int requestCode) {
		Intent intent = new Intent(activity, CouponCustomerInfoQrcodeActivity.class);
		try {
			intent.putExtra(TakenCoupon, JsonWriter.writeValue(takenCoupon));
		} catch (JsonFormaterException e) {
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_qrcode);
		initSlidingMenu(false);
		try {
			coupon = JsonParser.getValueEx(getIntent().getStringExtra(TakenCoupon), CouponItemMeta.class);
		} catch (DataParserException e) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.text_coupon_title)).setText(coupon.getTitle());
		((TextView) findViewById(R.id.text_coupon_num)).setText(coupon.getNum());
		findViewById(R.id.btn_cancel_coupon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	void cancel() {
		new AsyncTask<Void, Void, CouponItemMeta>() {

			@Override
			protected CouponItemMeta doInBackground(Void... params) {
				try {
					return ((ZhiyueApplication) getApplication()).getZhiyueModel().getMyCouponManager()
							.removeCouponForCustomer(coupon.getNum(), coupon.getStatus());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(CouponItemMeta result) {
				if (result == null) {
					notice(R.string.action_fail);
				} else if (result.getResult() != 0) {
					notice(result.getMessage());
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
	}
}

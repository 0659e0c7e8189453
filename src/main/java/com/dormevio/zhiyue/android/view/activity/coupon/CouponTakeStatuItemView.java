package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * A coupon's counts and its take button, or once taken its check button, in the activity's
 * layout.
 */
public class CouponTakeStatuItemView {

	final Activity activity;
	final View btnTakeCoupon;
	final View btnCheckCoupon;
	final TextView textCount;

	public CouponTakeStatuItemView(Activity activity) {
		this.activity = activity;
		btnTakeCoupon = activity.findViewById(R.id.btn_take_coupon);
		btnCheckCoupon = activity.findViewById(R.id.btn_check_coupon);
		textCount = (TextView) activity.findViewById(R.id.text_coupon_count);
	}

	/**
	 * Draws the counts (when showCount) and the take button, or the check button when taked.
	 */
	public void initView(int total, int left, boolean taked, boolean showCount) {
		textCount.setText(activity.getString(R.string.coupon_count, total, left));
		textCount.setVisibility(showCount ? View.VISIBLE : View.GONE);
		btnTakeCoupon.setVisibility(taked ? View.GONE : View.VISIBLE);
		btnCheckCoupon.setVisibility(taked ? View.VISIBLE : View.GONE);
	}

	public void setTakeListener(View.OnClickListener listener) {
		btnTakeCoupon.setOnClickListener(listener);
	}

	public void setCheckCouponListener(View.OnClickListener listener) {
		btnCheckCoupon.setOnClickListener(listener);
	}
}

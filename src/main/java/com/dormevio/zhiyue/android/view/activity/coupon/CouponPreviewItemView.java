package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

/**
 * A coupon's title, dates, text and images, shown in the preview area (counpon_preview) of the
 * activity's layout.
 */
public class CouponPreviewItemView {

	final Activity activity;
	final ZhiyueScopedImageFetcher imageFetcher;

	public CouponPreviewItemView(Activity activity) {
		this.activity = activity;
		this.imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
	}

	/**
	 * Draws the coupon, again when called again; extra is not used.
	 */
	public void initView(String title, String desc, String from, String to, List<ImageInfo> images,
			Object extra) {
		((TextView) activity.findViewById(R.id.text_coupon_title)).setText(title);
		((TextView) activity.findViewById(R.id.text_coupon_date)).setText(activity.getString(
				R.string.coupon_date, from, to));
		((TextView) activity.findViewById(R.id.text_coupon_desc)).setText(desc);
		ViewGroup lay = (ViewGroup) activity.findViewById(R.id.lay_coupon_images);
		lay.removeAllViews();
		if (images != null) {
			for (ImageInfo image : images) {
				ImageView view = new ImageView(activity);
				view.setAdjustViewBounds(true);
				lay.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				imageFetcher.loadImage(image.getImageId(), image.getWidth(), image.getHeight(), view);
			}
		}
	}
}

package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

/**
 * Helpers for the bitmaps that image views show.
 */
public class ImageWorker {

	/**
	 * Hears whether loadImageToLocal put the image of url into file.
	 */
	public interface Download2LocalCallback {
		void handle(boolean success, String url, File file);
	}

	/**
	 * An image asked for by url.
	 */
	public static class ImageQuery {
		final String url;

		ImageQuery(String url) {
			this.url = url;
		}

		public interface Callback {
			void handle(ImageQuery imageQuery, Bitmap bitmap);
		}
	}

	/**
	 * Frees the bitmap an ImageView shows, or those of every ImageView under a ViewGroup; any
	 * other view, or null, is left alone.
	 */
	public static void recycleImageViewChilds(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			// The drawable is taken off first, so the view never draws a recycled bitmap.
			imageView.setImageDrawable(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// Only mutable bitmaps are recycled. Immutable ones, such as those decoded from
				// resources, may be shared with other views.
				if (bitmap != null && !bitmap.isRecycled() && bitmap.isMutable()) {
					bitmap.recycle();
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// The recursion reaches ImageViews at any depth.
			for (int i = 0; i < group.getChildCount(); i++) {
				recycleImageViewChilds(group.getChildAt(i));
			}
		}
	}
}

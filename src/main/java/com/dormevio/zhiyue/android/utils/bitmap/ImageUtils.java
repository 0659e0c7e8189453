package com.dormevio.zhiyue.android.utils.bitmap;

import android.view.ViewGroup;

public class ImageUtils {

	/**
	 * The size at which an image must be decoded to cover a cell of maxWidth by maxHeight from its
	 * start; the image's layout gets the cell's size and the frame's the cell plus the padding.
	 * An image of unknown size is decoded at the cell's size.
	 */
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(ViewGroup.LayoutParams frameLp,
			int paddingWidth, int paddingHeight, ViewGroup.LayoutParams imageLp, int imageWidth,
			int imageHeight, int maxWidth, int maxHeight) {
		// The layout params are changed in place and take effect only once the views lay out
		// again.
		frameLp.width = maxWidth + paddingWidth;
		frameLp.height = maxHeight + paddingHeight;
		imageLp.width = maxWidth;
		imageLp.height = maxHeight;
		ImageDrawInfo info = new ImageDrawInfo();
		if (imageWidth <= 0 || imageHeight <= 0) {
			info.imageWidth = maxWidth;
			info.imageHeight = maxHeight;
		} else {
			// The larger ratio makes the image cover the cell on both sides, and the overflow is
			// cut. For example, 400×200 into 100×100 gives scale 0.5 and a size of 200×100.
			float scale = Math.max((float) maxWidth / imageWidth, (float) maxHeight / imageHeight);
			info.imageWidth = Math.round(imageWidth * scale);
			info.imageHeight = Math.round(imageHeight * scale);
		}
		return info;
	}

	public static class ImageDrawInfo {
		public int imageWidth;
		public int imageHeight;
	}
}

package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageResizer {

	/**
	 * The image of the file, halved while it stays at least the size asked for (0: as it is).
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decodes bounds only: no pixels are read, and only outWidth and outHeight are filled
		// in.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// For example, a 1000×800 file asked at 200×200 gets sample 4 (250×200), because 8 would
		// give 125×100, which is below the size asked for.
		while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		// The bitmap is mutable because ImageWorker.recycleImageViewChilds frees only mutable
		// bitmaps.
		options.inMutable = true;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Bitmap.createBitmap, or null when memory runs out.
	 */
	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height,
			Matrix matrix, boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, matrix, filter);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}

/*
 * Writes bitmaps and copies files, each time making the target's missing folders first and closing
 * every stream it opened, even when writing fails.
 */
package com.dormevio.zhiyue.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Writes the bitmap as PNG into a ".png" file, else as JPEG.
	 */
	public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			boolean png = file.getName().endsWith(".png");
			// Quality 90 only matters for JPEG, since PNG is lossless; a false return from
			// compress becomes an IOException so callers see the failure.
			if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Copies src over dest, creating dest's folder when it is missing.
	 */
	public static void copyFile(File src, File dest) throws IOException {
		File parent = dest.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// read gives -1 at the end of the stream, which ends the loop.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				// The nested finally blocks close out and then in, so both files are released even
				// when a write throws.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}

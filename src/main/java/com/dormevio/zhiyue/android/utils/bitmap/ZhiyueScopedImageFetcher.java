package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images of one screen in the background: by url, or by server image id. Each image is
 * downloaded once into the disk folder, under ImageCache.hashKeyForDisk(url) + ".jpg", decoded
 * near the size asked for, and set on its view on the UI thread unless the view has been given
 * another image since.
 */
public class ZhiyueScopedImageFetcher {

	/**
	 * One pool of three threads is shared by every fetcher, so loads queue in order and at most
	 * three run at once.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(3);
	final File diskDir;
	/**
	 * The handler is bound to the main looper, so results reach views and callbacks on the UI
	 * thread even though they come from pool threads.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	public ZhiyueScopedImageFetcher(File diskDir) {
		this.diskDir = diskDir;
	}

	public void loadImage(String imageIdOrUrl, int width, int height, ImageView imageView) {
		load(imageIdOrUrl, width, height, imageView, false, null);
	}

	public void loadImage(String url, ImageView imageView) {
		// A size of 0 by 0 decodes the file at its full size.
		load(url, 0, 0, imageView, false, null);
	}

	/**
	 * Shows the middle square of the image, such as an avatar.
	 */
	public void loadCroppedImage(String imageIdOrUrl, int width, int height, ImageView imageView) {
		load(imageIdOrUrl, width, height, imageView, true, null);
	}

	public void loadCroppedAppIcon(Context context, ImageView imageView) {
		// Clearing the tag makes any pending load for this view skip its result, so the icon
		// stays.
		imageView.setTag(null);
		imageView.setImageResource(R.drawable.ic_launcher);
	}

	/**
	 * Shows the image, then hands it to the callback.
	 */
	public void loadImageByUrl(String url, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
		load(url, 0, 0, imageView, false, callback);
	}

	/**
	 * Downloads the image into its disk copy, unless it is there; the callback hears on the UI
	 * thread whether the copy is there.
	 */
	public void loadImageToLocal(final String url, final ImageWorker.Download2LocalCallback callback) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				final File file = file(url);
				boolean done;
				try {
					if (!file.exists()) {
						// A present file is taken as complete, because it appears only when the
						// finished ".part" file is renamed.
						download(url, file);
					}
					done = true;
				} catch (Exception e) {
					done = false;
				}
				final boolean success = done;
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.handle(success, url, file);
					}
				});
			}
		});
	}

	private void load(String imageIdOrUrl, int width, int height, final ImageView imageView,
			final boolean crop, final ImageWorker.ImageQuery.Callback callback) {
		// A null or blank id does nothing. The view keeps its old image and tag, so an earlier
		// load can still set it.
		if (imageIdOrUrl == null || imageIdOrUrl.trim().length() == 0) {
			return;
		}
		final String url = imageIdOrUrl.startsWith("http") ? imageIdOrUrl : ZhiyueUrl.genImageUrl0(
				imageIdOrUrl, width, height);
		// The tag holds the view's latest url. A result is shown only if it still matches, so a
		// reused view never gets an older image.
		imageView.setTag(url);
		final int reqWidth = width;
		final int reqHeight = height;
		executor.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap fetched = fetch(url, reqWidth, reqHeight);
				if (crop && fetched != null) {
					// This cuts out the middle square. For example, 300×200 gives side 200 taken
					// from x 50, y 0.
					int side = Math.min(fetched.getWidth(), fetched.getHeight());
					fetched = Bitmap.createBitmap(fetched, (fetched.getWidth() - side) / 2,
							(fetched.getHeight() - side) / 2, side, side);
				}
				final Bitmap bitmap = fetched;
				handler.post(new Runnable() {

					@Override
					public void run() {
						// A failed fetch leaves the view as it was, and the callback is not
						// called.
						if (bitmap != null && url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
							if (callback != null) {
								callback.handle(new ImageWorker.ImageQuery(url), bitmap);
							}
						}
					}
				});
			}
		});
	}

	File file(String url) {
		return new File(diskDir, ImageCache.hashKeyForDisk(url) + ".jpg");
	}

	/**
	 * The image of url, from the disk copy or else downloaded into it; null when it cannot be had.
	 */
	Bitmap fetch(String url, int width, int height) {
		File file = file(url);
		try {
			if (!file.exists()) {
				download(url, file);
			}
			// The image is decoded at the size asked for, not the cut size, and 0 gives the full
			// image.
			return ImageResizer.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height);
		} catch (Exception e) {
			return null;
		}
	}
	static void download(String url, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Only 200 counts as success. Any other code, after the connection's own redirects,
			// fails the load.
			if (connection.getResponseCode() != 200) {
				throw new Exception("HTTP " + connection.getResponseCode() + " : " + url);
			}
			file.getParentFile().mkdirs();
			// Writing to a ".part" file and then renaming it keeps a half download from passing as
			// a finished image.
			File part = new File(file.getPath() + ".part");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			part.renameTo(file);
		} finally {
			// disconnect runs even when the copy fails.
			connection.disconnect();
		}
	}
}

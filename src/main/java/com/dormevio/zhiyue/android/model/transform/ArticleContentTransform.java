package com.dormevio.zhiyue.android.model.transform;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;

import java.io.File;

/**
 * Where an article's images are: the server url of an image id, and the file the image fetcher
 * keeps of a url.
 */
public class ArticleContentTransform {

	final File imageDir;

	public ArticleContentTransform(File imageDir) {
		this.imageDir = imageDir;
	}

	/**
	 * A url is kept as it is.
	 */
	public String toImageUrl(String imageIdOrUrl) {
		// An id becomes a server url with both size arguments 0. Anything starting with "http",
		// including "https", is kept as a url.
		return imageIdOrUrl.startsWith("http") ? imageIdOrUrl : ZhiyueUrl.genImageUrl0(imageIdOrUrl, 0, 0);
	}

	public String toLocalFile(String url) {
		// This is the same name ZhiyueScopedImageFetcher.file gives, so it points at the fetcher's
		// copy only when imageDir is the fetcher's folder.
		return new File(imageDir, ImageCache.hashKeyForDisk(url) + ".jpg").getPath();
	}
}

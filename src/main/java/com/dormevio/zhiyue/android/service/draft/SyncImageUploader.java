package com.dormevio.zhiyue.android.service.draft;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.image.ChatImageUploader;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Uploads one image on the caller's thread through the given uploader. The file is sent as it is,
 * so imgDir, the folder for a processed copy, is not needed yet.
 */
public class SyncImageUploader {

	final ChatImageUploader uploader;

	/**
	 * imgDir is accepted but not stored, so changing it has no effect.
	 */
	public SyncImageUploader(String imgDir, ChatImageUploader uploader) {
		this.uploader = uploader;
	}

	public Result execute(ImageDraftImpl image) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// The uploader's exceptions pass straight to the caller, and no Result is made when the
		// upload fails.
		Result result = new Result();
		// This holds whatever the uploader returns, which may be null.
		result.returned = uploader.upload(image.getPath());
		return result;
	}

	public static class Result {
		/** what the uploader gave back: for a chat image, the server's message or null */
		public Object returned;
	}
}

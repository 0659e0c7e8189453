package com.dormevio.zhiyue.android.utils.image;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Sends an image file as a message of one conversation, with the list's cursor.
 */
public class ChatImageUploader {

	final ZhiyueApi api;
	/**
	 * next and taskId are fixed per uploader and sent with every image, so make a new uploader for
	 * another conversation or cursor.
	 */
	final String next;
	final String taskId;

	public ChatImageUploader(ZhiyueApi api, String next, String taskId) {
		this.api = api;
		this.next = next;
		this.taskId = taskId;
	}

	/**
	 * The message the server made of the image, or null.
	 */
	public MpMessageBvo upload(String fileName) throws NetworkUnusableException, IOException,
			HttpException, DataParserException {
		// Errors are thrown to the caller, not caught here.
		return api.uploadMpImage(fileName, next, taskId);
	}
}

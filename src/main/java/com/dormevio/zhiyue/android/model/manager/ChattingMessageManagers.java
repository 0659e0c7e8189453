package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;

/**
 * The chat managers of one user: one ChattingMessageManager per conversation (task id), made the
 * first time it is asked for.
 */
public class ChattingMessageManagers {

	final ZhiyueApi api;
	final String audioDir;
	final String imgDir;
	final String userId;
	final HashMap<String, ChattingMessageManager> managers = new HashMap<String, ChattingMessageManager>();

	public ChattingMessageManagers(ZhiyueApi api, String audioDir, String imgDir, String userId) {
		this.api = api;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.userId = userId;
	}

	/**
	 * Synchronized so two threads asking for the same task id get one shared manager, not two.
	 */
	public synchronized ChattingMessageManager get(String taskId) {
		ChattingMessageManager manager = managers.get(taskId);
		// A null taskId is a valid HashMap key and gets its own manager.
		if (manager == null) {
			manager = new ChattingMessageManager(api, audioDir, imgDir, taskId);
			managers.put(taskId, manager);
		}
		return manager;
	}
}

/*
 * Hands out one ChattingMessageManagers per user but keeps only the latest user's: asking for a
 * user id not held drops all earlier entries before creating one. A null user id yields null.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;

import java.util.HashMap;

public class ChattingMessageUserManager{
    final ZhiyueApi api;
    final String audioDir;
    final String imgDir;
    /**
     * Holds at most one entry, since getManagers clears the map before adding.
     */
    final HashMap<String, ChattingMessageManagers> userManagers;

    public ChattingMessageUserManager(ZhiyueApi api, String audioDir, final String imgDir) {
        this.api = api;
        this.audioDir = audioDir;
        this.imgDir = imgDir;
        userManagers = new HashMap<String, ChattingMessageManagers>(1);
    }

	public ChattingMessageManagers getManagers(String userId) {
		if (userId == null)
			return null;
		
		ChattingMessageManagers ret = userManagers.get(userId);
		if (ret == null) {
			userManagers.clear();
			ret = new ChattingMessageManagers(api, audioDir, imgDir, userId);
			userManagers.put(userId, ret);
		}
		return ret;
	}
}

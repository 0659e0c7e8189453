package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * Where a draft's upload stands.
 */
public enum UploadStat {
	/**
	 * Each Draft holds one of these, set through its constructor.
	 */
	waiting, uploading, failed
}

/*
 * Carries an audio comment waiting to upload. It adds the audio codec, audio file and duration,
 * all kept as strings, to the CommentDraft fields: post time, article and comment ids, text and
 * upload status. It names itself for display and reports DraftType.audio_comment.
 */
package com.dormevio.zhiyue.android.model.meta.draft;

public class AudioCommentDraft extends CommentDraft {

	private String audioCodec;
	private String audioFile;
	/**
	 * Stored as the string given; nothing here parses or checks it.
	 */
	private String duration;

	public AudioCommentDraft() {
	}

	public AudioCommentDraft(long post_time,
			String articleId, String commentId,String text,
			String audioCodec, String audioFile, String duration, UploadStat uploadStat) {
		super(post_time, articleId, commentId, text, uploadStat);
		this.audioCodec = audioCodec;
		this.audioFile = audioFile;
		this.duration = duration;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(String audioFile) {
		this.audioFile = audioFile;
	}

	public String getAudioCodec() {
		return audioCodec;
	}

	public void setAudioCodec(String audioCodec) {
		this.audioCodec = audioCodec;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public String name() {
		return "语音评论上传";
	}

	@Override
	public DraftType type() {
		return DraftType.audio_comment;
	}
}

package com.dormevio.zhiyue.android.model.meta.push;

/**
 * A push message: its type (NoticeType's code), the app it is for (pid), the article (aid), chat
 * message (qmid) or task it names, its text, and the article's JSON once fetched.
 */
public class PushVO {

	int type;
	long pid;
	long aid;
	long qmid;
	String taskid;
	String msg;
	String articleContent;

	public int getType() {
		return type;
	}

	public long getPid() {
		return pid;
	}

	public long getAid() {
		return aid;
	}

	public long getQmid() {
		return qmid;
	}

	public String getTaskid() {
		return taskid;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Notice.megerToPush overwrites this with the whole group's text, so after that the push no
	 * longer carries its own message.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getArticleContent() {
		return articleContent;
	}

	public void setArticleContent(String articleContent) {
		this.articleContent = articleContent;
	}
}

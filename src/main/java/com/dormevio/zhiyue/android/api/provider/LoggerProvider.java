package com.dormevio.zhiyue.android.api.provider;

/**
 * The words of a user action logged on the server: what was acted on, how, where to, and with
 * what result.
 */
public class LoggerProvider {

	/**
	 * These constants are sent by name(), so renaming one changes what the server logs.
	 */
	public enum Type {
		article
	}

	public enum Action {
		share
	}

	public enum Target {
		weixin, weixinzone, qq, email, textmsg
	}

	public enum Result {
		unkown
	}
}

package com.dormevio.zhiyue.android.api.provider;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;

import java.io.IOException;

import org.apache.http.HttpException;

/**
 * Gets one piece of content from the local copy, the server, or both, as the ExcuteType says.
 * What the server gives is stored as the new local copy, except with REMOTE_ONLY.
 */
public abstract class ContentProviderTemplateMethod<T> {

	public enum ExcuteType {
		/** the local copy only */
		LOCAL,
		/** the local copy, else the server */
		LOCAL_FIRST,
		/** the server, else the local copy */
		REMOTE_FIRST,
		/** the server only */
		REMOTE_ONLY
	}

	/**
	 * Null when nothing is stored.
	 */
	protected abstract T loadLocal() throws IOException;

	protected abstract T loadRemote() throws NetworkUnusableException, HttpException, IOException,
			DataParserException;

	protected abstract void store(T value) throws IOException;

	public T excute(ExcuteType type) throws NetworkUnusableException, HttpException, IOException,
			DataParserException {
		// A null type throws NullPointerException.
		switch (type) {
		case LOCAL:
			return loadLocal();
		case LOCAL_FIRST:
			T local = loadLocal();
			// Only a null local copy goes to the server, and what it gives is stored.
			return local != null ? local : loadAndStore();
		case REMOTE_FIRST:
			try {
				return loadAndStore();
			} catch (NetworkUnusableException | HttpException e) {
				T stored = loadLocal();
				if (stored == null) {
					// With nothing stored, the original server failure is rethrown.
					throw e;
				}
				return stored;
			}
		default:
			// REMOTE_ONLY never reads or writes the local copy.
			return loadRemote();
		}
	}

	private T loadAndStore() throws NetworkUnusableException, HttpException, IOException,
			DataParserException {
		T remote = loadRemote();
		// The value is stored before it is returned, so a failed store throws and the caller gets
		// nothing.
		store(remote);
		return remote;
	}
}

package com.dormevio.zhiyue.android.utils.bitmap;

/**
 * The app's AsyncTask: doInBackground runs on a background thread, onPostExecute on the UI
 * thread.
 */
public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {
}

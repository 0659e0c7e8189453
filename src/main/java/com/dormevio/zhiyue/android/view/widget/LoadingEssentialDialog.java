/*
 * Makes sure the application model holds a user and app clips before a screen uses them.
 * checkAndLoad runs the loading on the calling thread behind a full-screen dialog and reports
 * through Callback. asyncCheckAndLoad does the same local loading on a background AsyncTask, with
 * no dialog and no result. Both read the model from ZhiyueApplication, load only the parts that
 * are missing, and load clips before the user. checkAndLoad also starts a remote VendorQueryTask
 * when no user exists after the local query.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.LocalAppClipLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;

public class LoadingEssentialDialog {
	private static final String TAG = "LoadingEssentialDialog";

	
	/**
	 * Builds a dialog whose root layout and window width are stretched to the default display's
	 * size, blocks dismissal by outside touches, and shows it before returning; ctx must be an
	 * Activity because of the cast used to reach its WindowManager.
	 */
	private static Dialog createDialog(Context ctx, LayoutInflater inflater){
		Dialog dialog;
		
		dialog = new Dialog(ctx, R.style.order_good_dialog);
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		View view=inflater.inflate(R.layout.layout_none, null);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = ((Activity) ctx).getWindowManager();
		Display d = m.getDefaultDisplay(); 
		
		LinearLayout ll= (LinearLayout) view.findViewById(R.id.lay_root);
		ll.setMinimumHeight(d.getHeight());
		ll.setMinimumWidth(d.getWidth());
		
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		WindowManager.LayoutParams windowParams = dialogWindow.getAttributes();
		windowParams.width = d.getWidth();
		dialogWindow.setAttributes(windowParams);
		dialog.show();
		
		return dialog;
	}
	
	public static void asyncCheckAndLoad(Activity ctx) {
		ZhiyueApplication app = (ZhiyueApplication) ctx.getApplication();		
		final ZhiyueModel zhiyueModel = app.getZhiyueModel();
		boolean queryUser = false;
		boolean queryClip = false;
		
		// A user counts as missing when either the user object or its id is absent; clips count as
		// missing when the list is null or empty.
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			Log.d(TAG, "no user");
			queryUser = true;
		}
		
		if (zhiyueModel.getAppClips() == null || zhiyueModel.getAppClips().size() == 0 ) {
			Log.d(TAG, "no appclip");
			queryClip = true;
		}
		
		if (queryUser || queryClip) {
			final boolean queryUser1 = queryUser;
			final boolean queryClip1 = queryClip;
			final ZhiyueApplication application = app;
			// The task keeps no result and swallows every exception, so a failed load leaves the
			// model as it was and the caller is not told; the user query here uses LOCAL_FIRST,
			// while checkAndLoad uses LOCAL.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (queryClip1) {						
							LocalAppClipLoader loader=new LocalAppClipLoader((ZhiyueApplication) ctx
								.getApplication());
							loader.syncLoad();
							Log.d(TAG, "load app");
						}
						if (queryUser1) {
							zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav(), application.isFixNav());
							Log.d(TAG, "load user");
						}
					} catch (Exception ex) {
					}
					
					return null;
				}
				
			}.execute();			
		}			
	}
	
	public static void checkAndLoad(Activity ctx, final Callback callback) {
		ZhiyueApplication app = (ZhiyueApplication) ctx.getApplication();		
		final ZhiyueModel zhiyueModel = app.getZhiyueModel();
		boolean needLoad = false;
		boolean queryUser = false;
		boolean queryClip = false;
		if (zhiyueModel.getUser() == null || zhiyueModel.getUserId() == null) {
			Log.d(TAG, "no user");
			queryUser = true;
			needLoad = true;
		}
		
		if (zhiyueModel.getAppClips() == null || zhiyueModel.getAppClips().size() == 0 ) {
			Log.d(TAG, "no appclip");
			queryClip = true;
			needLoad = true;
		}
		
		if (needLoad) {
			// The dialog stays up while the loads below run on this thread, and it is dismissed
			// only after the callback has been called, whether loading succeeded or threw.
			Dialog dialog=createDialog(ctx, ctx.getLayoutInflater());
			try {
				if (queryClip) {						
					LocalAppClipLoader loader=new LocalAppClipLoader((ZhiyueApplication) ctx
						.getApplication());
					loader.syncLoad();
					Log.d(TAG, "load app");
				}
				if (queryUser) {
					zhiyueModel.queryUser(ContentProviderTemplateMethod.ExcuteType.LOCAL, app.isNav(), app.isFixNav());
					Log.d(TAG, "load user");
				}

				// 仅仅在明确知道没有用户的时候才刷新
				if (zhiyueModel.getUser() == null) {
					Log.d(TAG, "load user remote");

					VendorQueryTask vendorQueryTask = new VendorQueryTask(ctx);
					vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
						
						@Override
						public void success() {
							Log.d(TAG, "load user remote success");
							
						}
					});
					vendorQueryTask.execute();
				}else if(zhiyueModel.getUser().isAnonymous()){
					Log.d(TAG, "anonymous");					
				}else{
					Log.d(TAG, "not anonymous");
				}
				// Success depends only on the clips list being non-null, so an empty list still
				// reports true. A missing user does not make the result false, because the remote
				// query is only started, not awaited.
				if (zhiyueModel.getAppClips() == null) {
					if (callback != null)
						callback.onLoadingFinished(false);
				} else if (callback != null)
					callback.onLoadingFinished(true);				
			}catch(Exception ex){
				if (callback != null)
					callback.onLoadingFinished(false);
			}
			dialog.dismiss();
		} else if (callback != null) {
			callback.onLoadingFinished(true);
		}
	}

	public interface Callback {
		public void onLoadingFinished(boolean success);
	}
}

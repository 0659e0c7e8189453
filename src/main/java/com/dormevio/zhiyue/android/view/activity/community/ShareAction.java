/*
 * Builds the sharing sheet for an article, app or shop, and carries out the chosen share through
 * WeChat, QQ, bound vendors, email or SMS. The constructor wires the services and fills the dialog
 * from getActionList. In that list, each ShareActionItem pairs a label and icon with a
 * ShareActionFunc: checkEnable decides whether the row is shown, and onClick starts one share
 * path. Every path reads the same ShareInfo and, for images, resolves a bitmap or file from its
 * cached bitmap, a local file, a remote download or the launcher icon. A static, once-per-process
 * scan of apps that accept ACTION_SEND finds the WeChat send targets, which gate the WeChat rows
 * and serve as the intent fallback when no WeChat key is set. Vendor shares go through
 * VenderLoader and either open ShareActivity or hand off to a not-bound callback, with the static
 * gotoBindSns and onActivityResult completing the bind round trip.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.LoggerProvider;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.FileUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageCache;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.AuthDeduplicateDialog;
import com.dormevio.zhiyue.android.view.activity.vip.QQSession;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareAction {

	private final static String TAG = "ShareAction";

	static final int MAX_TEXT_LENGTH_IN_SHARE_CONTENT = 40;
	/**
	 * Character cap passed to buildSubTittle for email subjects; a longer share text keeps its
	 * first 19 characters plus "...".
	 */
	static final int MAX_TEXT_LENGTH_IN_EMAIL_TITLE = 20;

	/**
	 * Builds all eight candidates in display order, then keeps only those whose checkEnable
	 * returns true right now. The filter runs once, so later changes to vendors do not alter a
	 * list already built. WeChat, Moments, email and SMS are always kept; the three vendor rows
	 * need a matching entry in vendors, and the QQ row needs a non-blank qqKey.
	 */
	public ArrayList<ShareActionItem> getActionList() {
		ArrayList<ShareActionItem> list_actions = new ArrayList<ShareActionItem>(8);

		list_actions.add(new ShareActionItem("微信", R.drawable.share_weixin,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						return true;
					}

					@Override
					public void onClick() {
						// logArticleShare records only article shares, and the result is always
						// logged as unknown because no outcome is available at click time.
						logArticleShare(LoggerProvider.Target.weixin, LoggerProvider.Result.unkown);
						shareToWeixin(false);
					}

				}));

		list_actions.add(new ShareActionItem("朋友圈", R.drawable.share_pengyouquan,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						return true;
					}

					@Override
					public void onClick() {
						logArticleShare(LoggerProvider.Target.weixinzone, LoggerProvider.Result.unkown);
						shareToWeixin(true);
					}
				}));

		list_actions.add(new ShareActionItem("新浪微博", R.drawable.share_sina,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						boolean enable = false;
						if (vendors != null) {
							Vender vender = vendors
									.getVendor(Vender.SINA_WEIBO_TAG);
							if (vender != null) {
								enable = true;
							}
						}
						return enable;
					}

					@Override
					public void onClick() {
						// Vendor rows log nothing here; shareToSns checks binding first and
						// continues in VendorLoaderCehckCallback.
						shareToSns(Vender.SINA_WEIBO_TAG);
					}

				}));

		list_actions.add(new ShareActionItem("QQ", R.drawable.share_qq,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						return StringUtils.isNotBlank(qqKey);
					}

					@Override
					public void onClick() {
						if (StringUtils.isNotBlank(qqKey)) {
							logArticleShare(LoggerProvider.Target.qq, LoggerProvider.Result.unkown);
							shareToQQ();
						}
					}

				}));

		list_actions.add(new ShareActionItem("人人网", R.drawable.share_renren,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						boolean enable = false;
						if (vendors != null) {
							Vender vender = vendors
									.getVendor(Vender.RENREN_TAG);
							if (vender != null) {
								enable = true;
							}
						}
						return enable;
					}

					@Override
					public void onClick() {
						shareToSns(Vender.RENREN_TAG);
					}

				}));

		list_actions.add(new ShareActionItem("腾讯微博", R.drawable.share_qqweibo,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						boolean enable = false;
						if (vendors != null) {
							Vender vender = vendors
									.getVendor(Vender.TENGXUN_WEIBO_TAG);
							if (vender != null) {
								enable = true;
							}
						}
						return enable;
					}

					@Override
					public void onClick() {
						shareToSns(Vender.TENGXUN_WEIBO_TAG);
					}

				}));

		list_actions.add(new ShareActionItem("邮件", R.drawable.share_email,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						return true;
					}

					@Override
					public void onClick() {
						logArticleShare(LoggerProvider.Target.email, LoggerProvider.Result.unkown);
						shareToEmail();
					}

				}));

		list_actions.add(new ShareActionItem("短信", R.drawable.share_message,
				new ShareActionFunc() {

					@Override
					public boolean checkEnable() {
						return true;
					}

					@Override
					public void onClick() {
						logArticleShare(LoggerProvider.Target.textmsg, LoggerProvider.Result.unkown);
						shareToMessage();
					}
				}));

		ArrayList<ShareActionItem> list_result = new ArrayList<ShareActionItem>();
		for (ShareActionItem item : list_actions) {
			if (item.actionFunc.checkEnable()) {
				list_result.add(item);
			}
		}
		return list_result;
	}

	/**
	 * Cast to Activity for the window manager and the QQ share, so the caller must pass an
	 * Activity.
	 */
	private final Context context;
	private final String appName;
	/**
	 * When blank, WeChat shares skip the SDK request and launch a system intent cloned from the
	 * scanned app entries instead.
	 */
	private final String wxKey;
	private IWXAPI wxApi;

	private LayoutInflater layoutInflater;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final ZhiyueModel zhiyueModel;
	private final Vendors vendors;
	private ArticleContentTransform articleContentTransform;

	private final ShareInfo shareInfo;

	// 微信版本不低于此值时支持朋友圈
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	/**
	 * Filled once per process by initShareAppInfos and shared by all instances; the two WeChat
	 * entries stay null when no matching label is found, which shareToWeixin reports as WeChat not
	 * installed.
	 */
	private static List<ShareAppInfo> shareAppInfos;
	private static ShareAppInfo weixinFriendAppInfo = null;
	private static ShareAppInfo weixinZoneAppInfo = null;

	/**
	 * Synchronized and guarded by the null check, so the package query runs once; apps installed
	 * later are not seen until the process restarts. Entries are first matched by package name and
	 * then told apart by their exact labels, so any other label leaves both WeChat fields unset.
	 */
	private static synchronized void initShareAppInfos(Context context) {
		if (shareAppInfos == null) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_SUBJECT, "");
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.putExtra(Intent.EXTRA_TITLE, "");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			shareAppInfos = ShareAppInfo.collectAppInfo(context, intent);

			for (ShareAppInfo appInfo : shareAppInfos) {
				if (!appInfo.getPkgName().toLowerCase()
						.contains("com.tencent.mm"))
					continue;

				if (appInfo.getAppLabel().equals("发送给朋友")) {
					weixinFriendAppInfo = appInfo;
				} else if (appInfo.getAppLabel().equals("发送到朋友圈")) {
					weixinZoneAppInfo = appInfo;
				}
			}

		}
	}

	/**
	 * Exposed through getDialog; this class never shows it, only dismisses it from the cancel
	 * button.
	 */
	private Dialog shareActionDialog;

	/**
	 * Runs from the constructor, so getActionList is evaluated there and vendors and qqKey must
	 * already be set. The title keeps the layout default when the share is none of app, article or
	 * shop. Width and minimum size are forced to the default display's size so the sheet covers
	 * the screen.
	 */
	private void initDialog() {
		shareActionDialog = new Dialog(context, R.style.common_dialog);
		shareActionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		View root = layoutInflater.inflate(R.layout.share_action, null);
		if (isShareApp()) {
			((TextView) root.findViewById(R.id.text_share_title))
					.setText(R.string.share_app_title);
		} else if (isShareArticle()) {
			((TextView) root.findViewById(R.id.text_share_title))
					.setText(R.string.share_article_title);
		} else if (isShareShop()) {
			((TextView) root.findViewById(R.id.text_share_title))
					.setText(R.string.share_shop_title);
		}

		root.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareActionDialog.dismiss();

					}
				});

		ShareActionListAdapter shareActionAdapter = new ShareActionListAdapter(
				getActionList(), layoutInflater, shareActionDialog);
		((ListView) root.findViewById(R.id.list_share_action))
				.setAdapter(shareActionAdapter);

		Window dialogWindow = shareActionDialog.getWindow();
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		root.findViewById(R.id.lay_share)
				.setMinimumHeight(d.getHeight());
		root.findViewById(R.id.lay_share)
				.setMinimumWidth(d.getWidth());

		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialogWindow.setAttributes(p);
		shareActionDialog.setContentView(root);
		shareActionDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Receives VenderLoader's verdict for one vendor; the Object argument is the ShareInfo passed
	 * to VenderLoader.check in shareToSns, hence the casts. A bound vendor opens ShareActivity
	 * directly: app shares get the QR image list, and other shares get the article id, message and
	 * candidate images. An unbound one goes to weiboNotBindOnShareCallback, which must be set
	 * before sharing.
	 */
	private class VendorLoaderCehckCallback implements VenderLoader.CheckCallbak {
		final String venderId;

		public VendorLoaderCehckCallback(String venderId) {
			this.venderId = venderId;

		}

		@Override
		public void onBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;

			if (!isShareApp()) {
				ShareActivity.start(ShareAction.this.context, venderId,
						shareInfo.getArticleId(), buildWeiboMessage(),
						shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages());
			} else {
				ShareActivity.startForAppShareResult(ShareAction.this.context,
						venderId, shareInfo.getShareText(),
						shareInfo.getImageUrl(), ShareInfo.buildQrImageList());
			}

		}

		@Override
		public void onNotBinded(Object context) {
			ShareInfo shareInfo = (ShareInfo) context;

			weiboNotBindOnShareCallback.onNotBind(shareInfo, venderId);
		}

	}

	/**
	 * A non-blank value enables the QQ row and is rechecked on click.
	 */
	private final String qqKey;

	/**
	 * Order matters: vendors and qqKey are assigned before initDialog because the dialog builds
	 * the action list immediately. appName and the WeChat registration come after, since only
	 * share-time code reads them. The application context must be a ZhiyueApplication.
	 */
	public ShareAction(Context context, ShareInfo shareInfo,
			ZhiyueScopedImageFetcher imageFetcher, ZhiyueModel zhiyueModel,
			ArticleContentTransform articleContentTransform,
			LayoutInflater layoutInflater) {
		this.context = context;
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		this.shareInfo = shareInfo;
		this.imageFetcher = imageFetcher;
		this.zhiyueModel = zhiyueModel;
		vendors = zhiyueModel.getVendors();
		this.articleContentTransform = articleContentTransform;
		this.layoutInflater = layoutInflater;
		this.qqKey = app.getBaseQQKey();

		this.initDialog();

		this.appName = app.getBaseAppParams().appChName();

		initShareAppInfos(context);

		// 微信分享
		wxKey = app.getBaseWxKey();
		registerToWx();
	}

	/**
	 * Creates the SDK handle with the configured key and registers it; this runs even for a blank
	 * key, and shareToWeixin still queries this handle for the installed version.
	 */
	private void registerToWx() {
		wxApi = WXAPIFactory.createWXAPI(context, wxKey, true);
        wxApi.registerApp(wxKey);
	}

	/**
	 * An article share is recognised here by a non-blank article id, independently of
	 * isShareArticle.
	 */
	private boolean isArticleShare() {
		return StringUtils.isNotBlank(shareInfo.getArticleId());
	}

	/**
	 * Writes a share log entry only for article shares; app and shop shares are skipped silently.
	 */
	private void logArticleShare(LoggerProvider.Target target, LoggerProvider.Result result) {
		if (isArticleShare()) {
			zhiyueModel.log(LoggerProvider.Type.article, LoggerProvider.Action.share,
					shareInfo.getArticleId(), target, result);
		}
	}

	/**
	 * 使用qq 分享
	 */
	private void shareToQQ() {
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();
		final QQSession qqSession = app.getQqSession();

		if (qqSession == null) {
			Notice.notice(context, "暂不支持QQ分享");
			return;
		}

		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);

		// Null title and description become empty strings, so the bundle never holds null text.
		bundle.putString("title",
				shareInfo.getTitle() != null ? shareInfo.getTitle() : "");

		if (shareInfo.isShareShop())
			bundle.putString(
					"summary",
					shareInfo.getDescription() != null ? shareInfo
							.getDescription() : "");

		if (StringUtils.isNotBlank(shareInfo.getShareUrl())) {
			bundle.putString("targetUrl",
					shareInfo.getShareUrl());
		}

		bundle.putString("appName", appName);
		bundle.putInt("cflag", 1);

		// With share image info and a non-blank local path, that path goes into the bundle. If the
		// file exists the share is sent at once; otherwise the remote image is downloaded and the
		// share is sent from the download callback. Either way the method returns early, and with
		// info but a blank path execution falls through and shares without an image.
		ShareInfo.ShareImageInfo shareImageInfo = shareInfo
				.loadCurrentShareImageInfo(articleContentTransform);

		if (shareImageInfo != null) {
			if (StringUtils.isNotBlank(shareImageInfo.imageLocalFileName)) {
				bundle.putString("imageUrl",
						shareImageInfo.imageLocalFileName);

				File localFile = new File(shareImageInfo.imageLocalFileName);
				if (localFile.exists()) {
					doShareToQQ(qqSession, bundle);
					return;
				} else {
					Notice.notice(context, R.string.share_loading);
					imageFetcher.loadImageToLocal(
							shareImageInfo.imageRemoteUrl,
							new ImageWorker.Download2LocalCallback() {

								@Override
								public void handle(boolean success, String url,
										File file) {
									if (success) {
										doShareToQQ(qqSession, bundle);
									} else {
										Notice.notice(context,
												R.string.error_load_image_fail);
									}
								}

							});

					return;
				}
			}

		} else {
			// Without share image info, the launcher icon is written once into the app image
			// directory as copy-ic_launcher and that path is used, because imageUrl takes a file
			// path here as well; an existing copy is reused as is. Any failure is swallowed and
			// the share proceeds without an image.
			try {
				Resources resources = context.getResources();
				Drawable drawable = resources
						.getDrawable(R.drawable.ic_launcher);
				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
							.getApplicationContext();
					String fileName = zhiyueApplication.getSystemManager()
							.getAppImageDir().getAbsolutePath()
							+ File.separator + "copy-ic_launcher";
					File file = new File(fileName);
					if (!file.exists())
						FileUtils.writeBitmapToFile(bitmap, file);
					bundle.putString("imageUrl", fileName);
				}
			} catch (Exception e) {

			}

		}

		doShareToQQ(qqSession, bundle);
	}

	/**
	 * Only errors with a non-blank message reach the user; completion and cancel are ignored.
	 */
	private void doShareToQQ(QQSession qqSession, Bundle bundle) {
		qqSession.shareToQQ((Activity) context, bundle, new IUiListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(JSONObject jsonObject) {
			}

			@Override
			public void onError(UiError error) {
				if (error != null && StringUtils.isNotBlank(error.errorMessage)) {
					Notice.notice(context, error.errorMessage);
				}
			}

		});
	}

	/**
	 * Makes a plain-text send. The subject comes from the title, and the body comes from the
	 * description for shops or the share text otherwise, with nulls replaced by empty strings.
	 * setFlags replaces any flags already on the intent with NEW_TASK.
	 */
	private void intentSetText(Intent intent) {
		intent.setType("text/plain");
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				shareInfo.getTitle() != null ? shareInfo.getTitle() : "");

		if (shareInfo.isShareShop())
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareInfo.getDescription() != null ? shareInfo
							.getDescription() : "");
		else
			intent.putExtra(
					Intent.EXTRA_TEXT,
					shareInfo.getShareText() != null ? shareInfo.getShareText()
							: "");

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/**
	 * Returns a file under the ".images" disk cache named from the image id: id abc gives
	 * abc_share.jpg, or abc_share.png for app shares. An existing file is reused unchanged.
	 * Otherwise the file is made by copying the local image, or failing that by writing
	 * shareInfo's bitmap. Null comes back when both fail or when there is no image info or id.
	 */
	private File genDestImage() {
		ShareInfo.ShareImageInfo shareImageInfo = shareInfo
				.loadCurrentShareImageInfo(articleContentTransform);
		if (shareImageInfo == null)
			return null;

		String imageId = shareImageInfo.imageId;
		if (StringUtils.isBlank(imageId))
			return null;

		File cacheDir = ImageCache.getDiskCacheDir(context, ".images");

		String suffix = ".jpg";

		if (isShareApp())
			suffix = ".png";

		File destFile = new File(cacheDir, imageId + "_share" + suffix);
		if (!destFile.exists()) {
			String shareLocalImage = shareImageInfo.imageLocalFileName;
			if (StringUtils.isNotBlank(shareLocalImage)) {
				Log.d(TAG, "when post, try local file" + shareLocalImage);
				File localFile = new File(shareLocalImage);

				if (localFile.exists()) {

					try {
						Log.d(TAG, "when post, try local file" + shareLocalImage
								+ ", exist");
						FileUtils.copyFile(localFile, destFile);// 将文件复制到图片缓存目录
						return destFile;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if (shareInfo.getShareBitmap() != null) {
				try {
					FileUtils.writeBitmapToFile(shareInfo.getShareBitmap(),
							destFile);
					return destFile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		return destFile;

	}

	/**
	 * When genDestImage gives null, the intent keeps its existing type and gets no stream.
	 */
	private void intentSetImage(Intent intent) {
		File destFile = genDestImage();
		if (destFile != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(destFile));
			if (isShareApp())
				intent.setType("image/png");
			else
				intent.setType("image/jpeg");
		}
	}

	public Dialog getDialog() {
		return shareActionDialog;
	}

	/**
	 * Receives the share and vendor id when the chosen vendor is not bound; gotoBindSns and
	 * onActivityResult provide the bind-and-resume steps.
	 */
	public static interface WeiboNotBindOnShareCallback {
		void onNotBind(ShareInfo shareInfo, String venderId);
	}

	private WeiboNotBindOnShareCallback weiboNotBindOnShareCallback;

	public void setWeiboNotBindOnShareCallback(
			WeiboNotBindOnShareCallback weiboNotBindOnShareCallback) {
		this.weiboNotBindOnShareCallback = weiboNotBindOnShareCallback;
	}

	/**
	 * Asks VenderLoader whether the vendor is bound, preferring local data; shareInfo is passed as
	 * the context object that comes back in VendorLoaderCehckCallback.
	 */
	private void shareToSns(final String venderId) {

		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();

		VenderLoader.check(zhiyueModel, venderId,
				ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
				2, new VendorLoaderCehckCallback(
						venderId), shareInfo, app.isNav(), app.isFixNav());

	}

	/**
	 * Maps the vendor id to the caller's request code and opens the vendor's bind page in the
	 * internal browser for a result. An unknown id, a missing vendor list or a missing vendor ends
	 * silently. The caller must pass the same three codes to onActivityResult.
	 */
	public static void gotoBindSns(final Activity activity, String venderId,
			int request_code_sina_bind, int request_code_qq_weibo_bind,
			int request_code_renren_bind) {
		int request_code = 0;
		if (StringUtils.equals(venderId, Vender.SINA_WEIBO_TAG)) {
			request_code = request_code_sina_bind;
		} else if (StringUtils.equals(venderId, Vender.TENGXUN_WEIBO_TAG)) {
			request_code = request_code_qq_weibo_bind;
		} else if (StringUtils.equals(venderId, Vender.RENREN_TAG)) {
			request_code = request_code_renren_bind;
		} else {
			return;
		}

		Vendors vendors = ((ZhiyueApplication) activity.getApplication())
				.getZhiyueModel().getVendors();

		if (vendors == null) {
			return;
		}

		Vender vender = vendors.getVendor(venderId);
		if (vender == null) {
			return;
		}
		// goto bind
		InternalBrowserFactory.startForResult(activity, "绑定" + vender.getName(),
				vender.getUrl(), request_code, vender.needCookie());
	}

	/**
	 * Reverses the mapping from gotoBindSns, ignoring any other request code, which lets callers
	 * forward every result. The checks run sina, tencent, renren in that order, so if two codes
	 * are equal the first wins. On RESULT_OK the share resumes in ShareActivity; any result that
	 * is neither OK nor 10 reports failure.
	 */
	public static void onActivityResult(int requestCode, int resultCode,
			Intent data, Activity activity, ShareInfo shareInfo,
			int request_code_sina_bind, int request_code_qq_weibo_bind,
			int request_code_renren_bind) {
		String venderId = "";

		if (requestCode == request_code_sina_bind) {
			venderId = Vender.SINA_WEIBO_TAG;
		} else if (requestCode == request_code_qq_weibo_bind) {
			venderId = Vender.TENGXUN_WEIBO_TAG;
		} else if (requestCode == request_code_renren_bind) {
			venderId = Vender.RENREN_TAG;
		} else {
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			Notice.notice(activity, R.string.bind_success);

			if (shareInfo.isShareApp()) {
				ShareActivity.startForAppShareResult(activity, venderId,
						shareInfo.getShareText(), shareInfo.getImageUrl(),
						ShareInfo.buildQrImageList());
			} else {
				ShareActivity.start(activity, venderId,
						shareInfo.getArticleId(), shareInfo.getShareText(),
						shareInfo.getShareImageIndex(),
						shareInfo.getCandiateImages());
			}
		} else if (resultCode == 10) {
			// 已经绑定
			new AuthDeduplicateDialog(activity).show(false, 0);
		} else {
			Notice.notice(activity, R.string.bind_fail);
		}
	}

	/**
	 * Opens an SMS composer with no recipient through smsto:, with the body from buildMessageBody;
	 * a notice replaces it when no app handles the intent.
	 */
	private void shareToMessage() {
		Uri smsToUri = Uri.parse("smsto:");

		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", buildMessageBody());

		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			Notice.notice(context, "找不到任何分享组件");
		}

	}

	/**
	 * intentSetImage may attach the stream and set an image type, which is then overwritten with
	 * message/rfc822 while the attachment stays. Swapping these two steps would leave an image
	 * type on the mail intent.
	 */
	private void shareToEmail() {

		Intent intent = new Intent(Intent.ACTION_SEND);
		String subject = buildEmailTitle();
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TITLE, subject); // 标题
		intent.putExtra(Intent.EXTRA_TEXT, buildEmailBody());

		intentSetImage(intent);
		intent.setType("message/rfc822");

		if (SystemManagers.intentCanBeHandled(context, intent)) {
			context.startActivity(intent);
		} else {
			Notice.notice(context, "找不到任何分享组件");
		}

	}

	// 微信分享包装类
	private class ShareBitmap {

		/**
		 * needRecyle is true only for bitmaps decoded or delivered for this share. Bitmaps owned
		 * by shareInfo, resources or a view's drawing cache are wrapped with false, so recycle
		 * leaves them alone.
		 */
		private ShareBitmap(Bitmap bitmap, boolean needRecyle) {
			this.bitmap = bitmap;
			this.needRecyle = needRecyle;
		}

		/**
		 * After the first real recycle the flag is cleared and the bitmap dropped, so later calls
		 * do nothing.
		 */
		void recycle() {
			if (needRecyle && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;

				needRecyle = false;
			}
		}

		boolean isValid() {
			return (bitmap != null && !bitmap.isRecycled());
		}

		Bitmap bitmap;
		// 是否需要主动回收
		boolean needRecyle;
	}

	/**
	 * Holds the image for the current WeChat share across shareToWeixin, the async load callback
	 * and the dialog's share button; it is recycled at the start of the next share.
	 */
	ShareBitmap toBeShareBitmap = null;

	// 开始微信分享
	private void shareToWeixin(final boolean wxZone) {
		// 清理上次待分享的图片
		if (toBeShareBitmap != null) {
			toBeShareBitmap.recycle();
			toBeShareBitmap = null;
		}

		// 检查微信版本是否支持朋友圈
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		// The installed check relies on the static app scan; only the timeline case compares the
		// SDK-reported version.
		if (wxZone) {
			if (weixinZoneAppInfo == null
					|| weixinZoneAppInfo.getIntent() == null) {
				Notice.notice(context, "未检查到本机有安装微信");
				return;
			}

			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				Notice.notice(context, "当前微信版本不支持分享到朋友圈");
				return;
			}
		} else {
			if (weixinFriendAppInfo == null
					|| weixinFriendAppInfo.getIntent() == null) {
				Notice.notice(context, "未检查到本机有安装微信");
				return;
			}
		}

		// A fresh preview view is inflated each time; the blank title or text is hidden rather
		// than shown empty.
		final View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_share_to_weichat, null);
		if (shareInfo.isShareShop()) {
			if (StringUtils.isBlank(shareInfo.getDescription())) {
				v.findViewById(R.id.share_text).setVisibility(View.GONE);
			} else {
				((TextView) v.findViewById(R.id.share_text)).setText(shareInfo
						.getDescription());
			}
		} else {
			if (StringUtils.isBlank(shareInfo.getShareText())) {
				v.findViewById(R.id.share_text).setVisibility(View.GONE);
			} else {
				((TextView) v.findViewById(R.id.share_text)).setText(shareInfo
						.getShareText());
			}
		}

		if (StringUtils.isBlank(shareInfo.getTitle())) {
			v.findViewById(R.id.share_title).setVisibility(View.GONE);
		} else {
			((TextView) v.findViewById(R.id.share_title)).setText(shareInfo
					.getTitle());
		}

		// measure(0,0) gives the view its unconstrained measured size, used as the decode target
		// for a local file. The drawing cache lets the dialog's share button grab whatever the
		// view ends up showing.
		final ImageView iv = (ImageView) v.findViewById(R.id.share_image);
		iv.measure(0, 0);
		iv.setDrawingCacheEnabled(true);

		// 如果图片不为空
		if (shareInfo.getCandiateImages() != null
				&& !shareInfo.getCandiateImages().isEmpty()) {
			// 获取当前分享图片信息
			ShareInfo.ShareImageInfo shareImageInfo = shareInfo
					.loadCurrentShareImageInfo(articleContentTransform);
			if (shareImageInfo != null) {
				// 尝试用缓存
				Bitmap bm = shareInfo.getShareBitmap();
				if (bm != null && !bm.isRecycled()) {
					Log.d(TAG, "bitmap use drawing cache");
					toBeShareBitmap = new ShareBitmap(bm, false);
					iv.setImageBitmap(bm);
				} else {
					// 其次用本地图片存储
					String localImageFileName = shareImageInfo.imageLocalFileName;
					File localFile = StringUtils.isNotBlank(localImageFileName) ? new File(localImageFileName) : null;
					Log.d(TAG, "try local image = " + localImageFileName);
					if (localFile != null && localFile.exists()) {
						bm = ImageResizer.decodeSampledBitmapFromFile(localFile.getAbsolutePath(), iv
								.getMeasuredWidth(), iv.getMeasuredHeight());
						toBeShareBitmap = new ShareBitmap(bm, true);
						Log.d(TAG, "bitmap use local image file");
					} else {
						Log
								.d(TAG, "local image = " + localImageFileName
										+ ", not exist");
					}
				}

				// With no bitmap yet, non-app shares download the remote image into the preview
				// and continue in the callback, returning here. App shares only fill the preview
				// with no callback and carry on, so the launcher fallback below supplies the
				// bitmap to send.
				if (bm == null || bm.isRecycled()) {
					// 图片加载完成后再分享
					ImageWorker.ImageQuery.Callback callback = new ImageWorker.ImageQuery.Callback() {
						public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
							// 设置缓存
							toBeShareBitmap = new ShareBitmap(bitmap, true);
							doShareWeiXin(v, wxZone);
						}
					};

					if (!isShareApp()) {
						String imageRemoteUrl = shareImageInfo.imageRemoteUrl;
						imageFetcher.loadImageByUrl(imageRemoteUrl, iv,
								callback);
						Notice.notice(context, R.string.share_loading);
						return;
					} else {
						imageFetcher.loadImage(shareInfo.getImageUrl(), iv);
					}
				} else {
					iv.setImageBitmap(bm);
				}
			}
		}
		// 避免空图片
		if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
			// The resource bitmap is wrapped as not recyclable since the resources own it;
			// failures are swallowed and leave no bitmap.
			try {
				Resources resources = context.getResources();
				Drawable drawable = resources
						.getDrawable(R.drawable.ic_launcher);

				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					iv.setImageBitmap(bitmap);
					toBeShareBitmap = new ShareBitmap(bitmap, false);
				}
			} catch (Exception e) {

			}
		}

		doShareWeiXin(v, wxZone);
	}

	/**
	 * Repeats the fallback because the async path reaches here straight from the load callback,
	 * skipping the one in shareToWeixin.
	 */
	private void doShareWeiXin(final View v, final boolean wxZone) {
		// 避免空图片
		if (toBeShareBitmap == null || !toBeShareBitmap.isValid()) {
			try {
				Resources resources = context.getResources();
				Drawable drawable = resources
						.getDrawable(R.drawable.ic_launcher);

				if (drawable instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					ImageView iv = (ImageView) v.findViewById(R.id.share_image);
					iv.setImageBitmap(bitmap);
					toBeShareBitmap = new ShareBitmap(bitmap, false);
				}
			} catch (Exception e) {

			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (wxZone) {
			builder.setTitle(context
					.getString(R.string.share_weixin_space_dialog_title));
		} else {
			builder.setTitle(context
					.getString(R.string.share_weixin_people_dialog_title));
		}

		builder.setView(v)
				.setPositiveButton(R.string.btn_share,
						new DialogInterface.OnClickListener() {
							// If there is still no valid bitmap and there are candidate images,
							// the preview's drawing cache or drawable is taken. A text message is
							// sent when no bitmap is valid or the SDK level is below
							// HONEYCOMB_MR1; otherwise an image message is sent.
							public void onClick(DialogInterface dialog,
									int whichButton) {

								ImageView iv = (ImageView) v
										.findViewById(R.id.share_image);
								// 从图片获得图像
								if ((toBeShareBitmap == null || !toBeShareBitmap
										.isValid())
										&& !shareInfo.getCandiateImages()
												.isEmpty()) {
									// 避免空图片
									Bitmap bm = iv.getDrawingCache();
									if (bm != null) {
										toBeShareBitmap = new ShareBitmap(bm,
												false);
									} else {
										Drawable drawable = iv.getDrawable();
										if (drawable instanceof BitmapDrawable) {
											BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
											bm = bitmapDrawable.getBitmap();
											toBeShareBitmap = new ShareBitmap(
													bm, false);
										}
									}
								}

								// 避免空图片
								if (toBeShareBitmap == null
										|| !toBeShareBitmap.isValid()
										|| SystemManagers.sdkVersion() < Build.VERSION_CODES.HONEYCOMB_MR1) {
									shareTextMessageToWx(wxZone);
								} else {
									shareImgMessageToWx(wxZone,
											toBeShareBitmap.bitmap);
								}
							}
						})
				.setNegativeButton(R.string.btn_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
					}
				});
		builder.create().show();
	}

	// 微信分享
	private void shareImgMessageToWx(boolean wxZone, Bitmap bitmap) {
		// With a WeChat key, sends a webpage message through the SDK, using the timestamp as the
		// transaction id. trimWxString limits the url, description and title to 10240, 1024 and
		// 512 bytes. Without a key, it clones the scanned app's intent filter, which carries no
		// extras, then adds text and image extras and launches it.
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			// 设置分享到朋友圈
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			WXWebpageObject wxWebpageObject = new WXWebpageObject();
			wxWebpageObject.webpageUrl = trimWxString(shareInfo.getShareUrl(),
					10 * 1024);
			Log.d(TAG, "shareInfo.getShareUrl() = " + shareInfo.getShareUrl());
			String medicText;
			if (shareInfo.isShareShop())
				medicText = shareInfo.getDescription() != null ? shareInfo
						.getDescription() : "";
			else
				medicText = shareInfo.getShareText() != null ? shareInfo
						.getShareText() : "";

			WXMediaMessage msg = new WXMediaMessage();
			// 图片和连接
			msg.mediaObject = wxWebpageObject;

			msg.description = trimWxString(medicText, 1024);
			msg.title = trimWxString(
					shareInfo.getTitle() != null ? shareInfo.getTitle() : "",
					512);

			if (bitmap != null && !bitmap.isRecycled()) {
				// 控制图像大小，超过一定大小，就无法分享了
				setWxThumbImage(msg, bitmap, true);
			}

			req.message = msg;

			// The boolean from setWxThumbImage is not used; only a false return from sendReq is
			// reported.
			boolean success = wxApi.sendReq(req);

			if (!success) {
				Notice.notice(context, "微信分享失败");
			}
		} else {
			// 图片及文本分享
			Intent intent;
			if (wxZone) {
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			} else {
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			}
			intentSetText(intent);
			intentSetImage(intent);
			context.startActivity(intent);
		}
	}

	/**
	 * Sets the thumbnail and, while the encoded bytes exceed the limit, retries with a copy scaled
	 * to 0.8 per side, about 64% of the area each time; for example, 1000x800 becomes 800x640,
	 * then 640x512. Copies made here are recycled once used, never the caller's original
	 * (isOriginal true). Returns false only when scaling yields null, leaving the oversized thumb
	 * in msg.
	 */
	private boolean setWxThumbImage(WXMediaMessage msg, Bitmap bitmap,
			boolean isOriginal) {
		boolean rs = false;
		msg.setThumbImage(bitmap);
		if (msg.thumbData.length > 32768) {// 微信SDK规定不能传大于
			// 32K 的 byte[]
			// 配图
			Bitmap thumbBitmap = thumBitmap(bitmap);
			if (thumbBitmap != null) {
				if (!isOriginal) {
					bitmap.recycle();
				}
				rs = setWxThumbImage(msg, thumbBitmap, false);
			} else {
				if (!isOriginal) {
					bitmap.recycle();
				}
				rs = false;
			}
		} else {
			if (!isOriginal) {
				bitmap.recycle();
			}
			rs = true;
		}
		return rs;
	}

	// 微信分享
	private Bitmap thumBitmap(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.setScale(0.8f, 0.8f);
		return ImageResizer.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	}

	// 微信分享
	private String trimWxString(String ws, int limitSize) {
		if (ws == null) {
			ws = "";
		}
		int sb = ws.getBytes().length;
		if (sb >= limitSize) {
			int tmpLen = Math.min(limitSize / 3, ws.length() - 1);
			String tmp = ws.substring(0, tmpLen);
			return trimWxString(tmp, limitSize);
		} else {
			return ws;
		}
	}

	// 微信分享
	private void shareTextMessageToWx(boolean wxZone) {
		// 纯文本分享
		if (StringUtils.isNotBlank(wxKey)) {
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			// 设置分享到朋友圈
			req.scene = wxZone ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			WXTextObject wxTextObject = new WXTextObject();
			String medicText;
			if (shareInfo.isShareShop())
				medicText = shareInfo.getDescription() != null ? shareInfo
						.getDescription() : "";
			else
				medicText = shareInfo.getShareText() != null ? shareInfo
						.getShareText() : "";

			wxTextObject.text = trimWxString(medicText, 10 * 1024);

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = wxTextObject;

			msg.description = trimWxString(medicText, 1024);
			msg.title = trimWxString(
					shareInfo.getTitle() != null ? shareInfo.getTitle() : "",
					512);

			req.message = msg;

			wxApi.sendReq(req);
		} else {
			Intent intent;
			if (wxZone) {
				intent = weixinZoneAppInfo.getIntent().cloneFilter();
			} else {
				intent = weixinFriendAppInfo.getIntent().cloneFilter();
			}
			intentSetText(intent);
			context.startActivity(intent);
		}
	}

	/**
	 * Blank or null share text gives an empty message.
	 */
	private String buildWeiboMessage() {
		return StringUtils.isBlank(shareInfo.getShareText()) ? "" : shareInfo
				.getShareText();
	}

	/**
	 * Shop shares return the share text unchanged, which may be null. Other shares return the
	 * share url followed by " 来自" and the app name, or "" when there is no url; app shares prefer
	 * their own sms text when it is set.
	 */
	private String buildMessageBody() {

		if (isShareShop()) {
			return shareInfo.getShareText();
		}

		if (!isShareApp()) {
			return shareInfo.getShareUrl() == null ? "" : (shareInfo
					.getShareUrl() + " 来自" + appName);
		} else {
			if (shareInfo.getSms() != null)
				return shareInfo.getSms();
			else
				return shareInfo.getShareUrl() == null ? "" : (shareInfo
						.getShareUrl() + " 来自" + appName);
		}
	}

	/**
	 * A non-blank title wins. Otherwise the share text is used, cut when longer than maxLen to
	 * maxLen-1 characters plus "...": with maxLen 20, a 25-character text gives 19 characters and
	 * the ellipsis, 22 in all. Blank results, including a null text, become "".
	 */
	private String buildSubTittle(int maxLen) {

		String subTittle = null;

		subTittle = StringUtils.isBlank(shareInfo.getTitle()) ? (shareInfo
				.getShareText() == null ? null
				: ((shareInfo.getShareText().length() > maxLen) ? (shareInfo
						.getShareText().substring(0, maxLen - 1) + "...")
						: shareInfo.getShareText())) : shareInfo.getTitle();

		if (StringUtils.isBlank(subTittle)) {
			subTittle = "";
		}
		return subTittle;
	}

	/**
	 * Only non-app shares get the app-name marker appended after the subtitle.
	 */
	private String buildEmailTitle() {
		String subTittle = buildSubTittle(MAX_TEXT_LENGTH_IN_EMAIL_TITLE);
		if (!isShareApp()) {
			subTittle = subTittle + "【分享自" + appName + "】";
		}
		return subTittle;
	}

	/**
	 * App shares with non-blank email text use only that text. Otherwise the body gets the title
	 * in bold, the detail and the share text, each added only when non-blank, plus a link to the
	 * share url that is always added. Html.fromHtml turns the markup into a Spanned, so the mail
	 * body carries styled text.
	 */
	private Spanned buildEmailBody() {

		StringBuilder stringBuilder = new StringBuilder();
		boolean setBody = false;
		if (isShareApp() && StringUtils.isNotBlank(shareInfo.getEmail())) {
			stringBuilder.append(shareInfo.getEmail());
			setBody = true;
		}

		if (!isShareApp() || (isShareApp() && !setBody)) {
			if (StringUtils.isNotBlank(shareInfo.getTitle()))
				stringBuilder.append("<p><b>").append(shareInfo.getTitle())
						.append("</b></p>");

			if (StringUtils.isNotBlank(shareInfo.getDetail()))
				stringBuilder.append("<p>" + shareInfo.getDetail() + "</p>");

			if (StringUtils.isNotBlank(shareInfo.getShareText()))
				stringBuilder.append("<p>" + shareInfo.getShareText() + "</p>");

			stringBuilder.append("<br /><p><a href=\"")
					.append(shareInfo.getShareUrl()).append("\">查看原文</a></p>");
		}

		Spanned spanned = Html.fromHtml(stringBuilder.toString());

		Log.d(TAG, spanned.toString());

		return spanned;
	}

	private boolean isShareApp() {
		return shareInfo.isShareApp();
	}

	private boolean isShareArticle() {
		return shareInfo.isShareArticle();
	}

	private boolean isShareShop() {
		return shareInfo.isShareShop();
	}

	/**
	 * The private constructor means items are created only by getActionList.
	 */
	public static class ShareActionItem {
		private String actionDesc;
		private int actionIcon;
		private ShareActionFunc actionFunc;

		private ShareActionItem(String actionDesc, int actionIcon,
				ShareActionFunc actionFunc) {
			this.actionDesc = actionDesc;
			this.actionIcon = actionIcon;
			this.actionFunc = actionFunc;
		}

		public String getActionDesc() {
			return actionDesc;
		}

		public int getActionIcon() {
			return actionIcon;
		}

		public ShareActionFunc getActionFunc() {
			return actionFunc;
		}

	}

	/**
	 * checkEnable is consulted once, when getActionList builds the list; onClick starts the
	 * corresponding share path.
	 */
	public static interface ShareActionFunc {
		public boolean checkEnable();

		public void onClick();
	}

}

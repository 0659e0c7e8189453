package com.dormevio.zhiyue.android.view.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * The app's browser: a page, such as a vendor's bind page, in the app. A bind page ends at the
 * result address on the app's server, whose outcome is the screen's result: bound (RESULT_OK) or
 * bound to another user (10); leaving otherwise is a failure.
 */
public class InternalBrowserActivity extends FrameActivity {

	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String NEED_COOKIE = "needCookie";
	public static final String BIND_RESULT = "/bind/result";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(TITLE));
		String url = getIntent().getStringExtra(URL);
		if (getIntent().getBooleanExtra(NEED_COOKIE, false)) {
			CookieManager.getInstance().setCookie(url, "token=" + new UserSettings(this).getToken());
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (url.startsWith(ZhiyueUrl.build(BIND_RESULT))) {
					String outcome = Uri.parse(url).getQueryParameter("outcome");
					setResult("bound".equals(outcome) ? RESULT_OK : "other".equals(outcome) ? 10 : RESULT_CANCELED);
					finish();
				}
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}

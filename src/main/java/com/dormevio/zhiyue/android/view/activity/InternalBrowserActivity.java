package com.dormevio.zhiyue.android.view.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dormevio.zhiyue.android.utils.UserSettings;

/**
 * The app's browser: a page, such as a vendor's bind page, in the app.
 */
public class InternalBrowserActivity extends FrameActivity {

	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String NEED_COOKIE = "needCookie";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra(TITLE));
		String url = getIntent().getStringExtra(URL);
		if (getIntent().getBooleanExtra(NEED_COOKIE, false)) {
			CookieManager.getInstance().setCookie(url, "token=" + new UserSettings(this).getToken());
		}
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(url);
	}
}

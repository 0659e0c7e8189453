package com.dormevio.zhiyue.android.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

import java.util.ArrayList;

/**
 * Posts a share to a bound vendor (Weibo, Renren, Tencent Weibo) through the app's server: the
 * text, which the user may edit, and the picked image.
 */
public class ShareActivity extends FrameActivity {

	static final String VENDER_ID = "venderId";
	static final String ARTICLE_ID = "articleId";
	static final String MESSAGE = "message";
	static final String INDEX = "index";
	static final String IMAGES = "images";

	public static void start(Context context, String venderId, String articleId, String message,
			int index, ArrayList<String> images) {
		context.startActivity(new Intent(context, ShareActivity.class).putExtra(VENDER_ID, venderId)
				.putExtra(ARTICLE_ID, articleId).putExtra(MESSAGE, message).putExtra(INDEX, index)
				.putStringArrayListExtra(IMAGES, images));
	}

	/**
	 * Shares the app: its text with its image, else its QR code.
	 */
	public static void startForAppShareResult(Context context, String venderId, String shareText,
			String imageUrl, ArrayList<String> qrImages) {
		ArrayList<String> images = qrImages;
		if (imageUrl != null && imageUrl.length() > 0) {
			images = new ArrayList<String>();
			images.add(imageUrl);
		}
		start(context, venderId, null, shareText, 0, images);
	}

	String imageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_compose);
		setTitle(R.string.btn_share);
		final Intent intent = getIntent();
		final EditText message = (EditText) findViewById(R.id.share_message);
		message.setText(intent.getStringExtra(MESSAGE));
		ArrayList<String> images = intent.getStringArrayListExtra(IMAGES);
		int index = intent.getIntExtra(INDEX, 0);
		if (images != null && index < images.size()) {
			imageId = images.get(index);
			((ZhiyueApplication) getApplication()).createScopedImageFetcher().loadImage(imageId, 0, 0,
					(ImageView) findViewById(R.id.share_compose_image));
		}
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send(intent.getStringExtra(VENDER_ID), intent.getStringExtra(ARTICLE_ID),
						message.getText().toString());
			}
		});
	}

	void send(final String venderId, final String articleId, final String text) {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					((ZhiyueApplication) getApplication()).getZhiyueModel().getApi()
							.shareToVendor(venderId, articleId, text, imageId);
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (done) {
					notice(R.string.share_success);
					finish();
				} else {
					notice(R.string.action_fail);
				}
			}
		}.execute();
	}
}

package com.dormevio.zhiyue.android.view.activity.community;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;

import java.util.ArrayList;

/**
 * What is shared: the app, an article or a shop, its texts and url, and the images to pick from
 * (server image ids or urls) with the one picked.
 */
public class ShareInfo {

	public static final int APP = 0;
	public static final int ARTICLE = 1;
	public static final int SHOP = 2;

	/**
	 * The image id of the app's QR code.
	 */
	static final String APP_QR_IMAGE = "app_qr";

	final int kind;
	final String articleId;
	final String title;
	final String shareText;
	final String detail;
	final String shareUrl;
	final String imageUrl;
	final ArrayList<String> candiateImages;
	int shareImageIndex;
	String sms;
	String email;
	String description;
	Bitmap shareBitmap;

	public ShareInfo(int kind, String articleId, String title, String shareText, String detail,
			String shareUrl, String imageUrl, ArrayList<String> candiateImages) {
		this.kind = kind;
		this.articleId = articleId;
		this.title = title;
		this.shareText = shareText;
		this.detail = detail;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		this.candiateImages = candiateImages;
	}

	/**
	 * The images to share the app with: its QR code.
	 */
	public static ArrayList<String> buildQrImageList() {
		ArrayList<String> images = new ArrayList<String>();
		images.add(APP_QR_IMAGE);
		return images;
	}

	/**
	 * The picked image's id, server url and the file it is kept in (which may not exist yet);
	 * null when there is no image.
	 */
	public ShareImageInfo loadCurrentShareImageInfo(ArticleContentTransform transform) {
		if (candiateImages == null || shareImageIndex >= candiateImages.size()) {
			return null;
		}
		ShareImageInfo info = new ShareImageInfo();
		info.imageId = candiateImages.get(shareImageIndex);
		info.imageRemoteUrl = transform.toImageUrl(info.imageId);
		info.imageLocalFileName = transform.toLocalFile(info.imageRemoteUrl);
		return info;
	}

	public static class ShareImageInfo {
		String imageId;
		String imageRemoteUrl;
		String imageLocalFileName;
	}

	public boolean isShareApp() {
		return kind == APP;
	}

	public boolean isShareArticle() {
		return kind == ARTICLE;
	}

	public boolean isShareShop() {
		return kind == SHOP;
	}

	public String getArticleId() {
		return articleId;
	}

	public String getTitle() {
		return title;
	}

	public String getShareText() {
		return shareText;
	}

	public String getDetail() {
		return detail;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ArrayList<String> getCandiateImages() {
		return candiateImages;
	}

	public int getShareImageIndex() {
		return shareImageIndex;
	}

	public Bitmap getShareBitmap() {
		return shareBitmap;
	}

	public String getSms() {
		return sms;
	}

	public String getEmail() {
		return email;
	}

	public String getDescription() {
		return description;
	}
}

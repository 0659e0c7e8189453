package com.dormevio.zhiyue.android.api;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageListBvo;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComments;
import com.dormevio.zhiyue.android.model.meta.chatting.Sticker;
import com.dormevio.zhiyue.android.model.meta.clip.Clip;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * The app's client of its server: HTTP to the urls ZhiyueUrl builds, JSON answers, and local
 * copies as JSON files in the cache dir. The server's token for this device goes with every call.
 */
public class ZhiyueApi {

	final File cacheDir;
	final UserSettings userSettings;

	public ZhiyueApi(File cacheDir, UserSettings userSettings) {
		this.cacheDir = cacheDir;
		this.userSettings = userSettings;
	}

	public List<ClipMeta> getAppClips(ExcuteType type) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		// The result is null only when the local copy is read and none is stored.
		String content = content(type, "app-clips", ZhiyueUrl.build("/api/clips"));
		return content == null ? null : JsonParser.getArrayEx(content, ClipMeta.class);
	}

	public VoUserMe queryUserMe(ExcuteType type, boolean isNav, boolean isFixNav)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		String content = content(type, "user-me",
				ZhiyueUrl.build("/api/user/me", "nav", isNav, "fixNav", isFixNav));
		VoUserMe userMe = content == null ? null : JsonParser.getValueEx(content, VoUserMe.class);
		// The user id is kept whenever a user loads, also when it comes from the local copy.
		if (userMe != null) {
			userSettings.setUserId(userMe.getUserId());
		}
		return userMe;
	}

	/**
	 * Signs out on the server; the token, user id and stored user go here whatever it answers.
	 */
	public void logout() throws NetworkUnusableException, HttpException, IOException {
		try {
			// The local copy is cleared even if this post throws; the exception still reaches the
			// caller after the finally block.
			post("/api/user/logout");
		} finally {
			userSettings.setToken(null);
			userSettings.setUserId(null);
			// The name must match the local name "user-me" that queryUserMe uses, plus the ".json"
			// suffix added by readLocal and writeLocal.
			new File(cacheDir, "user-me.json").delete();
		}
	}

	/**
	 * The user's counts of new messages, by conversation.
	 */
	public Map<String, Integer> getNewCounts() throws NetworkUnusableException, HttpException,
			IOException, DataParserException {
		// This call has no local copy. Every call goes to the server.
		return JsonParser.getMapEx(request("GET", ZhiyueUrl.build("/api/user/counts"), null, null),
				String.class, Integer.class);
	}

	public String getArticleJson(String articleId) throws NetworkUnusableException,
			HttpException, IOException {
		return request("GET", ZhiyueUrl.build("/api/article", "id", articleId), null, null);
	}

	public void log(String type, String action, String articleId, String target, String result)
			throws NetworkUnusableException, HttpException, IOException {
		post("/api/log", "type", type, "action", action, "articleId", articleId, "target", target,
				"result", result);
	}

	/**
	 * Posts a share to a vendor the user has bound.
	 */
	public void shareToVendor(String venderId, String articleId, String text, String imageId)
			throws NetworkUnusableException, HttpException, IOException {
		post("/api/share", "vendor", venderId, "articleId", articleId, "text", text, "imageId", imageId);
	}

	public void commitMessageNotify(String id, String message, String result)
			throws NetworkUnusableException, HttpException, IOException {
		post("/api/click/messageNotify", "id", id, "message", message, "result", result);
	}

	/**
	 * A page of a clip's feed: the first one when next is null, whose local copy is kept per
	 * user, clip and tag.
	 */
	public Clip getClip(ExcuteType type, String userId, String clipId, String tagId, String next)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// A null next is left out of the url, which asks for the first page. The local name
		// ignores next.
		String content = content(type, clipName(userId, clipId, tagId), ZhiyueUrl.build(
				"/api/clip/articles", "clipId", clipId, "tagId", tagId, "next", next));
		return content == null ? null : JsonParser.getValueEx(content, Clip.class);
	}

	public void removeStoredClip(String userId, String clipId, String tagId) throws IOException {
		File file = new File(cacheDir, clipName(userId, clipId, tagId) + ".json");
		// A missing file counts as removed; only a file that exists but cannot be deleted throws.
		if (file.exists() && !file.delete()) {
			throw new IOException("cannot delete " + file);
		}
	}

	static String clipName(String userId, String clipId, String tagId) {
		// For example, ("u1", "c2", null) gives "clip-u1-c2-null", stored as
		// "clip-u1-c2-null.json".
		return "clip-" + userId + "-" + clipId + "-" + tagId;
	}

	public ArticleComments getArticleComments(String articleId, String lastId, int sourceFilter,
			String author, int sort) throws NetworkUnusableException, HttpException, IOException,
			DataParserException {
		// The int filters are boxed and never null, so source and sort are always in the url.
		String content = request("GET", ZhiyueUrl.build("/api/article/comments", "articleId",
				articleId, "lastId", lastId, "source", sourceFilter, "author", author, "sort", sort),
				null, null);
		return JsonParser.getValueEx(content, ArticleComments.class);
	}

	public List<CoverMeta> getCoverHistory() throws NetworkUnusableException, HttpException,
			IOException, DataParserException {
		return JsonParser.getArrayEx(request("GET", ZhiyueUrl.build("/api/covers"), null, null),
				CoverMeta.class);
	}

	/**
	 * A page of a conversation's messages: older than prev, from next on, or the latest when both
	 * are null. The local copy, kept per user and task, is the list storeMpList wrote.
	 */
	public MpMessageListBvo getMpList(ExcuteType type, String prev, String next, int pageSize,
			String userId, String taskId) throws NetworkUnusableException, HttpException,
			IOException, DataParserException {
		// pageSize is always sent; a null prev or next is left out.
		String content = content(type, mpName(userId, taskId), ZhiyueUrl.build("/api/mp/messages",
				"taskId", taskId, "prev", prev, "next", next, "pageSize", pageSize));
		return content == null ? null : JsonParser.getValueEx(content, MpMessageListBvo.class);
	}

	public void storeMpList(String taskId, MpMessageListBvo list, String userId)
			throws IOException, JsonFormaterException {
		// This is written under the same name that getMpList reads, so the next local read returns
		// this list.
		writeLocal(mpName(userId, taskId), JsonWriter.writeValue(list));
	}

	static String mpName(String userId, String taskId) {
		// For example, ("u1", "t9") gives the file "mp-u1-t9.json".
		return "mp-" + userId + "-" + taskId;
	}

	public MpMessageBvo uploadMpText(String text, String next, String taskId)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// The text travels as the UTF-8 body, and the task and cursor go in the url query. text
		// must not be null.
		return postMp("text", text.getBytes("UTF-8"), "text/plain; charset=UTF-8", "taskId", taskId,
				"next", next);
	}

	public MpMessageBvo uploadMpSticker(String next, String taskId, Sticker sticker)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// A sticker has no body, only its id in the query, so request sends a bodiless POST.
		return postMp("sticker", null, null, "taskId", taskId, "next", next, "sticker",
				sticker.getId());
	}

	public MpMessageBvo uploadMpImage(String fileName, String next, String taskId)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// The whole file is read into memory before sending.
		return postMp("image", readFile(fileName), "image/jpeg", "taskId", taskId, "next", next);
	}

	/**
	 * Sends an audio file of audioLen seconds; the answer's message is the name the server gave it.
	 */
	public MpMessageBvo uploadMpAudio(String fileName, int audioLen, String next, String taskId)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// The length in seconds goes in the query as "len".
		return postMp("audio", readFile(fileName), "application/octet-stream", "taskId", taskId,
				"next", next, "len", audioLen);
	}

	/**
	 * Posts a message of one kind, with the given query (task id, list cursor, ...), and gives
	 * the message the server made of it.
	 */
	MpMessageBvo postMp(String kind, byte[] body, String contentType, Object... query)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// Unlike post(), the name/value pairs stay in the url, and body is sent as it is.
		String content = request("POST", ZhiyueUrl.build("/api/mp/" + kind, query), body,
				contentType);
		return JsonParser.getValueEx(content, MpMessageBvo.class);
	}

	static byte[] readFile(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/**
	 * A page of the user's coupons of one status: the first one when next is null, whose local
	 * copy is kept per status.
	 */
	public CouponItemMetas getCouponMy(ExcuteType type, int status, String next)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// The local name carries the status, so each status has its own copy. Status 1 gives
		// "coupon-my-1.json", matching storeCouponMy.
		String content = content(type, "coupon-my-" + status,
				ZhiyueUrl.build("/api/coupon/my", "status", status, "next", next));
		return content == null ? null : JsonParser.getValueEx(content, CouponItemMetas.class);
	}

	public void storeCouponMy(int status, CouponItemMetas metas) throws IOException,
			JsonFormaterException {
		writeLocal("coupon-my-" + status, JsonWriter.writeValue(metas));
	}

	public CouponItemMeta getCoupon(String couponId) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		return JsonParser.getValueEx(request("GET", ZhiyueUrl.build("/api/coupon", "id", couponId),
				null, null), CouponItemMeta.class);
	}

	/**
	 * Takes the coupon for the signed-in user: the taken coupon, or the server's refusal.
	 */
	public CouponItemMeta getCouponForCustomer(String couponId) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		return JsonParser.getValueEx(post("/api/coupon/take", "id", couponId), CouponItemMeta.class);
	}

	/**
	 * Gives back the taken coupon of this number.
	 */
	public CouponItemMeta removeCouponForCustomer(String num) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		return JsonParser.getValueEx(post("/api/coupon/cancel", "num", num), CouponItemMeta.class);
	}

	public OrderItemMeta getOrderItem(String itemId) throws NetworkUnusableException,
			HttpException, IOException, DataParserException {
		return JsonParser.getValueEx(request("GET", ZhiyueUrl.build("/api/shop", "itemId", itemId),
				null, null), OrderItemMeta.class);
	}

	/**
	 * Signs in with an account (name or phone) and password; the server's new token is kept.
	 */
	public void login(String account, String password) throws NetworkUnusableException,
			HttpException, IOException {
		// The password travels in the form body, not the url, because post moves the query into
		// the body.
		post("/api/user/login", "account", account, "password", password);
	}

	public void bindPhone(String phone) throws NetworkUnusableException, HttpException,
			IOException {
		post("/api/user/bindPhone", "phone", phone);
	}

	public ActionMessage commitShopTel(String tel, String shopItemId)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		return JsonParser.getValueEx(post("/api/click/shopTel", "tel", tel, "itemId", shopItemId),
				ActionMessage.class);
	}

	/**
	 * Posts the name, value pairs as a form to path.
	 */
	String post(String path, Object... nameValues) throws NetworkUnusableException,
			HttpException, IOException {
		// The query is built and encoded by ZhiyueUrl, then cut off at the first '?' and sent as
		// the form. For example, "/api/user/bindPhone", "phone", "138 00" posts "phone=138+00" to
		// the bare path.
		String url = ZhiyueUrl.build(path, nameValues);
		int query = url.indexOf('?');
		// When every value is null there is no '?', and an empty form is still posted.
		byte[] form = query < 0 ? new byte[0] : url.substring(query + 1).getBytes("UTF-8");
		return request("POST", query < 0 ? url : url.substring(0, query), form,
				"application/x-www-form-urlencoded");
	}

	/**
	 * The content of url, or of the local copy named localName, as type says.
	 */
	String content(ExcuteType type, final String localName, final String url)
			throws NetworkUnusableException, HttpException, IOException, DataParserException {
		// The anonymous provider captures localName and url, so both are final.
		return new ContentProviderTemplateMethod<String>() {

			@Override
			protected String loadLocal() throws IOException {
				return readLocal(localName);
			}

			@Override
			protected String loadRemote() throws NetworkUnusableException, HttpException,
					IOException {
				return request("GET", url, null, null);
			}

			@Override
			protected void store(String value) throws IOException {
				writeLocal(localName, value);
			}
		}.excute(type);
	}

	String readLocal(String name) throws IOException {
		File file = new File(cacheDir, name + ".json");
		// A missing file gives null, which the provider treats as nothing stored.
		return file.exists() ? new String(readFile(file.getPath()), "UTF-8") : null;
	}

	void writeLocal(String name, String content) throws IOException {
		// This recreates the cache dir if it was removed. The write replaces the whole file.
		cacheDir.mkdirs();
		OutputStream out = new FileOutputStream(new File(cacheDir, name + ".json"));
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Sends one request and gives the answer's text. A server that cannot be reached gives
	 * NetworkUnusableException, an answer outside 2xx HttpException. A token in the answer is kept.
	 */
	String request(String method, String url, byte[] body, String contentType)
			throws NetworkUnusableException, HttpException, IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// The connect timeout is 10 s and the read timeout is 30 s.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setRequestMethod(method);
			String token = userSettings.getToken();
			if (token != null) {
				// The stored token goes in a "token" header; with no token stored, none is sent.
				connection.setRequestProperty("token", token);
			}
			int code;
			try {
				if (body != null) {
					// Output must be enabled and the content type set before the output stream is
					// opened.
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", contentType);
					OutputStream out = connection.getOutputStream();
					out.write(body);
					out.close();
				}
				code = connection.getResponseCode();
			} catch (SocketException | SocketTimeoutException | UnknownHostException e) {
				throw new NetworkUnusableException(url + " : " + e.getMessage());
			}
			// A new token is kept before the status check, so one sent with an error answer is
			// still saved.
			String newToken = connection.getHeaderField("token");
			if (newToken != null) {
				userSettings.setToken(newToken);
			}
			// Any code outside 200 to 299, including 3xx that were not followed, becomes an
			// HttpException.
			if (code < 200 || code >= 300) {
				throw new HttpException("HTTP " + code + " : " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return new String(readAll(in), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			// disconnect runs even when an exception was thrown.
			connection.disconnect();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// A read into a non-empty buffer blocks until at least one byte arrives, and -1 ends the
		// loop.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}

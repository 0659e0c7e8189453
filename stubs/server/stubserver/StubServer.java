package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server, which cannot be had here. It is written from the app's
 * calls (ZhiyueApi) only: JSON over HTTP on the loopback address, its data held in memory and
 * started from a JSON data file that the caller gives, with every request kept in a log.
 *
 * Run alone: mvn -B test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=stubserver.StubServer -Dexec.args="8080 stubs/server/sample-data.json"
 */
public class StubServer {

	interface Route {
		Object answer(Request request) throws Exception;
	}

	/**
	 * An answer other than 200.
	 */
	static class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	final ObjectMapper mapper = new ObjectMapper();
	final HttpServer http;
	final ObjectNode data;
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, ObjectNode> usersByToken = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	final Map<String, byte[]> audios = new HashMap<>();
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	final AtomicInteger ids = new AtomicInteger(1000);

	public StubServer(int port, ObjectNode data) throws IOException {
		this.data = data;
		for (JsonNode user : data.path("users")) {
			usersByToken.put(user.path("token").asText(), (ObjectNode) user);
		}
		on("GET /api/clips", r -> data.path("clips"));
		on("GET /api/user/me", r -> {
			ObjectNode user = r.user();
			if (user == null) {
				// a new device: an anonymous user, and a token for it
				int n = ids.incrementAndGet();
				String token = UUID.randomUUID().toString();
				user = mapper.createObjectNode().put("userId", "u" + n).put("name", "游客" + n)
						.put("anonymous", 1).put("createTime", System.currentTimeMillis() / 1000)
						.put("expireSeconds", -1).put("token", token);
				usersByToken.put(token, user);
				r.exchange.getResponseHeaders().set("token", token);
			}
			return user;
		});
		on("GET /api/covers", r -> data.path("covers"));
		on("GET /api/clip/articles", r -> {
			JsonNode clip = find(data.path("clips"), "id", r.param("clipId"));
			if (clip == null) {
				throw new Status(404, "no such clip");
			}
			List<JsonNode> articles = new ArrayList<>();
			for (JsonNode article : data.path("articles")) {
				if (r.param("clipId").equals(article.path("clipId").asText())
						&& (r.param("tagId") == null || r.param("tagId").equals(article.path("tagId").asText()))) {
					articles.add(article);
				}
			}
			int from = r.param("next") == null ? 0 : Integer.parseInt(r.param("next"));
			return page(articles, from, "articles", "next").put("id", clip.path("id").asText())
					.put("name", clip.path("name").asText());
		});
		on("GET /api/article/comments", r -> {
			int source = Integer.parseInt(r.param("source"));
			String author = r.param("author");
			List<JsonNode> comments = new ArrayList<>();
			for (JsonNode comment : data.path("comments")) {
				if (r.param("articleId").equals(comment.path("articleId").asText())
						&& (source == 0 || source == comment.path("source").asInt())
						&& (author == null || author.isEmpty() || author.equals(comment.path("userId").asText()))) {
					comments.add(comment);
				}
			}
			if ("1".equals(r.param("sort"))) {
				Collections.reverse(comments);
			}
			int from = 0;
			for (int i = 0; i < comments.size(); i++) {
				if (comments.get(i).path("id").asText().equals(r.param("lastId"))) {
					from = i + 1;
				}
			}
			ObjectNode page = page(comments, from, "comments", "lastId");
			if (!page.path("lastId").asText().isEmpty()) {
				page.put("lastId", comments.get(Integer.parseInt(page.path("lastId").asText()) - 1).path("id").asText());
			}
			return page;
		});
		on("GET /api/image", r -> {
			byte[] uploaded = images.get(r.param("id"));
			JsonNode image = find(data.path("images"), "id", r.param("id"));
			if (uploaded != null || image == null) {
				return uploaded;
			}
			// a solid picture of the image's size and colour
			BufferedImage picture = new BufferedImage(image.path("width").asInt(), image.path("height").asInt(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = picture.createGraphics();
			graphics.setColor(Color.decode(image.path("color").asText()));
			graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(picture, "png", png);
			return png.toByteArray();
		});
		chatRoutes();
		couponRoutes();
		pushRoutes();
		on("POST /api/log", r -> {
			ObjectNode log = data.withArray("logs").addObject();
			for (String name : new String[] { "type", "action", "articleId", "target", "result" }) {
				log.put(name, r.param(name));
			}
			return mapper.createObjectNode().put("result", 0);
		});
		on("POST /api/share", r -> {
			ObjectNode user = signedIn(r);
			JsonNode vendor = find(user.path("vendors"), "id", r.param("vendor"));
			if (vendor == null || !vendor.path("bound").asBoolean()) {
				throw new Status(403, "vendor not bound");
			}
			data.withArray("shares").addObject().put("userId", user.path("userId").asText())
					.put("vendor", r.param("vendor")).put("articleId", r.param("articleId"))
					.put("text", r.param("text")).put("imageId", r.param("imageId"));
			return mapper.createObjectNode().put("result", 0);
		});
		on("GET /bind", r -> {
			// A vendor's bind page, a sign-in service of others: it binds at once for the user of
			// the token cookie, or finds the account bound to another user ("boundToOther"), and
			// sends the browser on to the result address, which names the outcome.
			String cookie = String.valueOf(r.exchange.getRequestHeaders().getFirst("Cookie"));
			ObjectNode user = usersByToken.get(cookie.replaceFirst("^(?:.*; )?token=([^;]*).*$", "$1"));
			ObjectNode vendor = user == null ? null : (ObjectNode) find(user.path("vendors"), "id", r.param("vendor"));
			String outcome = vendor == null ? "failed" : vendor.path("boundToOther").asBoolean() ? "other" : "bound";
			if (outcome.equals("bound")) {
				vendor.put("bound", true);
			}
			r.exchange.getResponseHeaders().set("Location", "/bind/result?outcome=" + outcome);
			throw new Status(302, "");
		});
		on("GET /bind/result", r -> ("bind " + r.param("outcome")).getBytes(StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		// Each vendor's bind page is this server's own.
		for (JsonNode user : data.path("users")) {
			for (JsonNode vendor : user.path("vendors")) {
				((ObjectNode) vendor).put("url", url() + "/bind?vendor=" + vendor.path("id").asText());
			}
		}
	}

	/**
	 * Chat: the messages of each task id ("mpMessages", oldest first) paged by index cursors, and
	 * posting text, a sticker, an image (served by id) or an audio file (kept under a new name).
	 */
	void chatRoutes() {
		on("GET /api/mp/messages", r -> {
			List<JsonNode> messages = new ArrayList<>();
			for (JsonNode message : data.withArray("mpMessages")) {
				if (message.path("taskId").asText().equals(r.param("taskId"))) {
					messages.add(message);
				}
			}
			int size = messages.size();
			int pageSize = Integer.parseInt(r.param("pageSize"));
			int from = Math.max(0, size - pageSize);
			int to = size;
			if (r.param("next") != null && !r.param("next").isEmpty()) {
				from = Math.min(size, Integer.parseInt(r.param("next")));
				to = Math.min(size, from + pageSize);
			} else if (r.param("prev") != null) {
				to = r.param("prev").isEmpty() ? 0 : Math.min(size, Integer.parseInt(r.param("prev")));
				from = Math.max(0, to - pageSize);
			}
			ObjectNode page = mapper.createObjectNode();
			page.putArray("messages").addAll(messages.subList(from, to));
			return page.put("prev", from > 0 ? String.valueOf(from) : "").put("next", String.valueOf(to));
		});
		on("POST /api/mp/text", r -> postMp(r, "text", new String(r.body, StandardCharsets.UTF_8)));
		on("POST /api/mp/sticker", r -> postMp(r, "sticker", r.param("sticker")));
		on("POST /api/mp/image", r -> {
			String id = "i" + ids.incrementAndGet();
			images.put(id, r.body);
			return postMp(r, "image", id);
		});
		on("POST /api/mp/audio", r -> {
			String name = "a" + ids.incrementAndGet() + ".amr";
			audios.put(name, r.body);
			return postMp(r, "audio", name).put("len", Integer.parseInt(r.param("len")));
		});
	}

	/**
	 * Coupons and the signed-in user's taken ones ("taken": num, couponId, userId, status), shops
	 * by item id, sign-in by name or phone and password, phone binding and the click report.
	 */
	private void couponRoutes() {
		on("GET /api/coupon", r -> find(data.path("coupons"), "id", r.param("id")));
		on("GET /api/coupon/my", r -> {
			ObjectNode user = signedIn(r);
			List<JsonNode> mine = new ArrayList<>();
			for (JsonNode taken : data.path("taken")) {
				if (taken.path("userId").equals(user.path("userId")) && r.param("status").equals(taken.path("status").asText())) {
					mine.add(takenCoupon(taken));
				}
			}
			return page(mine, r.param("next") == null ? 0 : Integer.parseInt(r.param("next")), "items", "next");
		});
		on("POST /api/coupon/take", r -> {
			ObjectNode user = signedIn(r);
			ObjectNode coupon = (ObjectNode) find(data.path("coupons"), "id", r.param("id"));
			if (coupon == null) {
				return null;
			}
			String refusal = coupon.path("left").asInt() <= 0 ? "优惠券已领完"
					: LocalDate.parse(coupon.path("to").asText()).isBefore(LocalDate.now()) ? "优惠券已过期" : null;
			for (JsonNode taken : data.path("taken")) {
				if (taken.path("userId").equals(user.path("userId")) && taken.path("couponId").equals(coupon.path("id"))) {
					refusal = "您已领取过该优惠券";
				}
			}
			if (refusal != null) {
				return mapper.createObjectNode().put("result", 1).put("message", refusal);
			}
			coupon.put("left", coupon.path("left").asInt() - 1);
			return takenCoupon(data.withArray("taken").addObject().put("num", "N" + ids.incrementAndGet())
					.put("couponId", coupon.path("id").asText()).put("userId", user.path("userId").asText()).put("status", 0));
		});
		on("POST /api/coupon/cancel", r -> {
			ObjectNode user = signedIn(r);
			ArrayNode all = data.withArray("taken");
			for (int i = 0; i < all.size(); i++) {
				JsonNode taken = all.get(i);
				if (taken.path("num").asText().equals(r.param("num")) && taken.path("userId").equals(user.path("userId"))) {
					all.remove(i);
					ObjectNode coupon = (ObjectNode) find(data.path("coupons"), "id", taken.path("couponId").asText());
					coupon.put("left", coupon.path("left").asInt() + 1);
					return takenCoupon(taken);
				}
			}
			return mapper.createObjectNode().put("result", 1).put("message", "没有这张优惠券");
		});
		on("GET /api/shop", r -> find(data.path("shops"), "itemId", r.param("itemId")));
		on("POST /api/user/login", r -> {
			String account = r.param("account");
			for (JsonNode user : data.path("users")) {
				if ((account.equals(user.path("name").asText()) || account.equals(user.path("phone").asText(null)))
						&& r.param("password").equals(user.path("password").asText())) {
					String token = UUID.randomUUID().toString();
					usersByToken.put(token, (ObjectNode) user);
					r.exchange.getResponseHeaders().set("token", token);
					return user;
				}
			}
			throw new Status(403, "wrong account or password");
		});
		on("POST /api/user/bindPhone", r -> signedIn(r).put("phone", r.param("phone")));
		on("POST /api/click/shopTel", r -> {
			ObjectNode user = r.user();
			data.withArray("clicks").addObject().put("tel", r.param("tel")).put("itemId", r.param("itemId"))
					.put("userId", user == null ? null : user.path("userId").asText());
			return mapper.createObjectNode().put("result", 0);
		});
	}

	/**
	 * Adds a message of the caller to the task's conversation and answers it.
	 */
	ObjectNode postMp(Request r, String type, String message) {
		if (r.param("taskId") == null || message == null || message.isEmpty()) {
			throw new Status(400, "no task or message");
		}
		ObjectNode user = r.user();
		return data.withArray("mpMessages").addObject().put("id", "mp" + ids.incrementAndGet())
				.put("taskId", r.param("taskId")).put("type", type).put("message", message)
				.put("userId", user == null ? null : user.path("userId").asText());
	}

	/**
	 * The caller's user; a caller that is not signed in gets 403.
	 */
	static ObjectNode signedIn(Request r) {
		ObjectNode user = r.user();
		if (user == null || user.path("anonymous").asInt() == 1) {
			throw new Status(403, "sign in first");
		}
		return user;
	}

	/**
	 * A taken record with its coupon's fields.
	 */
	ObjectNode takenCoupon(JsonNode taken) {
		ObjectNode coupon = ((ObjectNode) find(data.path("coupons"), "id", taken.path("couponId").asText())).deepCopy();
		return coupon.setAll((ObjectNode) taken);
	}

	public static StubServer start(int port, File dataFile) throws IOException {
		return new StubServer(port, (ObjectNode) new ObjectMapper().readTree(dataFile));
	}

	public static void main(String[] args) throws IOException {
		StubServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("stand-in server at " + server.url());
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Every request so far, as "METHOD path?query".
	 */
	public List<String> log() {
		return log;
	}

	/**
	 * What push notices need: an article's JSON by id, the caller's new-message counts per
	 * conversation (messages of others), signing out, and the reports of each push ("reports").
	 */
	private void pushRoutes() {
		on("GET /api/article", r -> find(data.path("articles"), "id", r.param("id")));
		on("GET /api/user/counts", r -> {
			String userId = signedIn(r).path("userId").asText();
			ObjectNode counts = mapper.createObjectNode();
			for (JsonNode message : data.path("mpMessages")) {
				if (!userId.equals(message.path("userId").asText())) {
					String task = message.path("taskId").asText();
					counts.put(task, counts.path(task).asInt() + 1);
				}
			}
			return counts;
		});
		on("POST /api/user/logout", r -> {
			usersByToken.remove(r.exchange.getRequestHeaders().getFirst("token"));
			return mapper.createObjectNode().put("result", 0);
		});
		on("POST /api/click/messageNotify", r -> {
			data.withArray("reports").addObject().put("id", r.param("id")).put("message", r.param("message"))
					.put("result", r.param("result"));
			return mapper.createObjectNode().put("result", 0);
		});
	}

	/**
	 * The data the server works on; a caller may change it.
	 */
	public ObjectNode data() {
		return data;
	}

	/**
	 * The items from index from, as many as the data's pageSize (5 when unset), under field; the
	 * cursor field holds the index after them, or "" when none are left.
	 */
	ObjectNode page(List<JsonNode> items, int from, String field, String cursor) {
		int to = Math.min(items.size(), from + data.path("pageSize").asInt(5));
		ObjectNode page = mapper.createObjectNode();
		page.putArray(field).addAll(items.subList(Math.min(from, to), to));
		return page.put(cursor, to < items.size() ? String.valueOf(to) : "");
	}

	/**
	 * The element of the array whose field has the value, or null.
	 */
	static JsonNode find(JsonNode array, String field, String value) {
		for (JsonNode item : array) {
			if (item.path(field).asText().equals(value)) {
				return item;
			}
		}
		return null;
	}

	void on(String methodAndPath, Route route) {
		routes.put(methodAndPath, route);
	}

	void handle(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		log.add(query == null ? key : key + "?" + query);
		int code = 200;
		byte[] out;
		try {
			Route route = routes.get(key);
			if (route == null) {
				throw new Status(404, "no such path");
			}
			Object answer;
			synchronized (this) {
				answer = route.answer(new Request(exchange));
			}
			if (answer == null) {
				throw new Status(404, "not found");
			}
			out = answer instanceof byte[] ? (byte[]) answer : mapper.writeValueAsBytes(answer);
		} catch (Status status) {
			code = status.code;
			out = status.getMessage().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		OutputStream body = exchange.getResponseBody();
		body.write(out);
		body.close();
	}

	/**
	 * One call: its query and form parameters, its body and its user.
	 */
	class Request {
		final HttpExchange exchange;
		final Map<String, String> params = new HashMap<>();
		final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			body = bytes.toByteArray();
			parse(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8));
			}
		}

		private void parse(String query) {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
						URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}

		String param(String name) {
			return params.get(name);
		}

		/**
		 * The user of the token the call carries, or null.
		 */
		ObjectNode user() {
			String token = exchange.getRequestHeaders().getFirst("token");
			return token == null ? null : usersByToken.get(token);
		}
	}
}

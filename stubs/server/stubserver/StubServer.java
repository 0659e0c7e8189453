package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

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
	final JsonNode data;
	final Map<String, Route> routes = new HashMap<>();
	final Map<String, ObjectNode> usersByToken = new HashMap<>();
	final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	final AtomicInteger ids = new AtomicInteger(1000);

	public StubServer(int port, JsonNode data) throws IOException {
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
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port, File dataFile) throws IOException {
		return new StubServer(port, new ObjectMapper().readTree(dataFile));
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

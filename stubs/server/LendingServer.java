/*
 * Stand-in for the lending server the app talks to (the /Mobile/... paths and the older /dcs/app/*.do
 * paths), which can't be had here. Own code written from the app's callers: the JDK's HTTP server, state in
 * memory (State, seeded from seed.json beside this file), one class per area registering the paths it answers.
 * Start on its own: mvn -B -q compile exec:java -Dexec.mainClass=server.LendingServer -Dexec.args=18089
 *     -Dexec.classpathScope=compile
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LendingServer {

	/** One path's answer: a JSONObject or JSONArray is sent as JSON, a String as an HTML page, bytes as a picture. */
	public interface Api {
		Object answer(Call call) throws Exception;
	}

	/** One request: its parameters (query, form body and the /key/value pairs after the path) and session. */
	public class Call {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		final String session;

		Call(String path, String session) {
			this.path = path;
			this.session = session;
		}

		public String param(String name) {
			return params.get(name);
		}

		public String param(String name, String otherwise) {
			String value = params.get(name);
			return value == null || value.length() == 0 ? otherwise : value;
		}

		/** The signed-in account of this session, or null. */
		public JSONObject user() throws Exception {
			String uid = sessions.get(session);
			return uid == null ? null : state.account(uid);
		}

		public void signIn(JSONObject account) {
			sessions.put(session, account.optString("uid"));
		}
	}

	public final State state;
	private final Map<String, Api> routes = new LinkedHashMap<String, Api>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private HttpServer http;

	public LendingServer() throws Exception {
		state = new State();
		AccountApi.register(this);
		ArticleApi.register(this);
		ProjectApi.register(this);
		TransferApi.register(this);
		MoneyApi.register(this);
		MemberApi.register(this);
		SecurityApi.register(this);
	}

	/** Registers a path (matched without case); what follows it in a request is read as /key/value pairs. */
	public void on(String path, Api api) {
		routes.put(path.toLowerCase(), api);
	}

	/** An answer for the signed-in account only. */
	public interface SignedIn {
		Object answer(Call call, JSONObject account) throws Exception;
	}

	/** Registers a path that answers the signed-in account, and "请先登录" to a session without one. */
	public void onSignedIn(String path, final SignedIn api) {
		on(path, call -> {
			JSONObject account = call.user();
			return account == null ? fail("请先登录") : api.answer(call, account);
		});
	}

	public static LendingServer start(int port) throws Exception {
		LendingServer server = new LendingServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", exchange -> server.serve(exchange));
		server.http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=utf-8";
		String body = null;
		byte[] bytes = null;
		try {
			String session = null;
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv[0].equals("PHPSESSID") && kv.length == 2) {
						session = kv[1];
					}
				}
			}
			if (session == null) {
				session = UUID.randomUUID().toString().replace("-", "");
				exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; Path=/");
			}
			String path = exchange.getRequestURI().getRawPath();
			String route = null;
			for (String r : routes.keySet()) {
				if ((path.toLowerCase().equals(r) || path.toLowerCase().startsWith(r + "/"))
						&& (route == null || r.length() > route.length())) {
					route = r;
				}
			}
			if (route == null) {
				status = 404;
				body = "{\"success\":false,\"errmsg\":\"no such path\"}";
			} else {
				Call call = new Call(path, session);
				String[] pairs = path.substring(route.length()).split("/");
				for (int i = 1; i + 1 < pairs.length; i += 2) {
					call.params.put(decode(pairs[i]), decode(pairs[i + 1]));
				}
				readForm(exchange.getRequestURI().getRawQuery(), call.params);
				readForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), call.params);
				Object answer;
				synchronized (state) {
					answer = routes.get(route).answer(call);
				}
				if (answer instanceof String) {
					type = "text/html; charset=utf-8";
				}
				if (answer instanceof byte[]) {
					type = "image/bmp";
					bytes = (byte[]) answer;
				} else {
					body = answer.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = "{\"success\":false,\"errmsg\":\"" + e + "\"}";
		}
		if (bytes == null) {
			bytes = body.getBytes("UTF-8");
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static void readForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String part : form.split("&")) {
			String[] kv = part.split("=", 2);
			into.put(decode(kv[0]), kv.length == 2 ? decode(kv[1]) : "");
		}
	}

	private static String decode(String s) throws IOException {
		return URLDecoder.decode(s, "UTF-8");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** A JSON object from name, value pairs. */
	public static JSONObject json(Object... pairs) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			object.put((String) pairs[i], pairs[i + 1]);
		}
		return object;
	}

	/** The usual failure answer of the /Mobile paths. */
	public static JSONObject fail(String errmsg) throws Exception {
		return json("success", false, "errmsg", errmsg);
	}

	public static JSONArray array() {
		return new JSONArray();
	}

	public static void main(String[] args) throws Exception {
		LendingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18089);
		System.out.println("Lending server replacement at " + server.baseUrl());
	}
}

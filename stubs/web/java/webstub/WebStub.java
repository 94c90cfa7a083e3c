/*
 * Web stand-in: replaces the app's backend (http://<any>:8080/service/services/Dota2baby/<method>) and the
 * third-party sites the app reads. It is a small HTTP server on 127.0.0.1; the app reaches it through the
 * JVM proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>), so every absolute URL the app
 * requests arrives here with its host. Its store lives in memory, seeded from stubs/web/data.json.
 * Run alone: java webstub.WebStub <port>
 */
package webstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

public class WebStub {

	/** A backend method: request parameters in, the "return" object out. */
	interface Method {
		JsonObject call(Map<String, String> p);
	}

	/** A third-party site or service, by host name: the whole exchange. */
	interface Site {
		void serve(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException;
	}

	private static WebStub running;

	private final HttpServer server;
	/** The store: one array of JSON objects per table, seeded from the data file. */
	final JsonObject db;
	final Map<String, Method> methods = new HashMap<String, Method>();
	final Map<String, Site> sites = new HashMap<String, Site>();

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
		System.out.println("web stand-in on 127.0.0.1:" + args[0]);
	}

	/**
	 * Starts the stand-in on the given port, or returns the one already running. A port already bound (by a
	 * copy of this class in another class loader of the same JVM) counts as running: null is returned.
	 */
	public static synchronized WebStub start(int port) throws IOException {
		if (running == null) {
			try {
				running = new WebStub(port);
			} catch (java.net.BindException e) {
				return null;
			}
		}
		return running;
	}

	/**
	 * A copy of a table of the running stand-in, for tests. Robolectric may load this class again in another
	 * class loader of the same JVM; the running copy hands out its tables as text through a system property.
	 */
	@SuppressWarnings("unchecked")
	public static JsonArray rows(String table) {
		Function<String, String> dump = (Function<String, String>) System.getProperties().get("webstub.rows");
		return JsonParser.parseString(dump.apply(table)).getAsJsonArray();
	}

	/** The port from -Dwebstub.port (set by the build), for tests. */
	public static WebStub startFromProperty() throws IOException {
		return start(Integer.getInteger("webstub.port"));
	}

	WebStub(int port) throws IOException {
		String data = new String(Files.readAllBytes(Paths.get(System.getProperty("webstub.data", "stubs/web/data.json"))),
				StandardCharsets.UTF_8);
		db = JsonParser.parseString(data).getAsJsonObject();
		Account.register(this);
		Storage.register(this);
		Push.register(this);
		Video.register(this);
		Heroes.register(this);
		Forum.register(this);
		Events.register(this);
		History.register(this);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::handle);
		server.start();
		System.getProperties().put("webstub.rows", (Function<String, String>) name -> {
			synchronized (this) {
				return table(name).toString();
			}
		});
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			Map<String, String> p = params(uri.getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = read(ex.getRequestBody());
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(params(new String(body, StandardCharsets.UTF_8)));
			}
			String path = uri.getPath();
			String prefix = "/service/services/Dota2baby/";
			if (path.startsWith(prefix) && methods.containsKey(path.substring(prefix.length()))) {
				JsonObject ret;
				synchronized (this) {
					ret = methods.get(path.substring(prefix.length())).call(p);
				}
				JsonObject reply = new JsonObject();
				reply.add("return", ret);
				send(ex, 200, "application/json; charset=UTF-8", reply.toString());
			} else if (sites.containsKey(host)) {
				synchronized (this) {
					sites.get(host).serve(ex, path, p, body);
				}
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "no page at " + host + path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	// ---------------------------------------------------------------- store and reply helpers

	JsonArray table(String name) {
		if (!db.has(name)) {
			db.add(name, new JsonArray());
		}
		return db.getAsJsonArray(name);
	}

	JsonObject find(String table, String key, String value) {
		for (JsonElement e : table(table)) {
			JsonElement v = e.getAsJsonObject().get(key);
			if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject ok(String key, JsonElement value) {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", 0);
		if (key != null) {
			ret.add(key, value);
		}
		return ret;
	}

	static JsonObject fail(String message) {
		JsonObject ret = new JsonObject();
		ret.addProperty("status", 1);
		ret.addProperty("message", message);
		return ret;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> params(String raw) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i);
				String v = i < 0 ? "" : pair.substring(i + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

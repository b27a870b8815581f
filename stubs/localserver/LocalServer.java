/*
 * Stand-in: the servers that the app talks to (the game's server, the Cyvenor ad server and the
 * offer-wall server), run as one plain local HTTP server on 127.0.0.1. Each server's address is a
 * system property that start() points at this server.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class LocalServer {
	private static HttpServer server;
	private static String base;

	/**
	 * Starts the server once, on a free port, and points the three server settings at it.
	 * Returns its base address, "http://127.0.0.1:PORT".
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			GameServer.register(server);
			AdServer.register(server);
			OfferwallServer.register(server);
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		System.setProperty("valdefen.server", base);
		System.setProperty("cyvenor.server", base);
		System.setProperty("cyvenor.offerwall.server", base);
		return base;
	}

	/** The address of this server as the client that sent the exchange reached it. */
	static String baseOf(HttpExchange exchange) {
		return "http://" + exchange.getRequestHeaders().getFirst("Host");
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Decodes name=value pairs of a query string or a form body. */
	static Map<String, String> parseForm(String text) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The query parameters and, for a POST form, the body's parameters. */
	static Map<String, String> params(HttpExchange exchange, String body) {
		Map<String, String> map = parseForm(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			map.putAll(parseForm(body));
		}
		return map;
	}

	static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

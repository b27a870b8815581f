/*
 * Stand-in: the game's server (the Kuma API), part of the one local server. POST /kuma/invite takes
 * a friend's invite code and counts its uses; POST /kuma/deposit takes a consumed purchase and
 * records its order once. Both answer JSON made from what they were sent.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class GameServer {
	/** Uses of each invite code. */
	private static final Map<String, Integer> inviteUses = new LinkedHashMap<String, Integer>();

	/** Deposited orders: order id to product id. */
	private static final Map<String, String> deposits = new LinkedHashMap<String, String>();

	static void register(HttpServer server) {
		server.createContext("/kuma/invite", GameServer::invite);
		server.createContext("/kuma/deposit", GameServer::deposit);
	}

	private static final String ERROR = "{\"status\":\"error\",\"message\":\"%s\"}";

	private static void invite(HttpExchange exchange) throws IOException {
		String code = LocalServer.params(exchange, LocalServer.readBody(exchange)).get("invite_code");
		if (code == null || !code.matches("[A-Za-z0-9]{1,32}")) {
			LocalServer.send(exchange, 400, "application/json", String.format(ERROR, "invalid invite code"));
			return;
		}
		int uses;
		synchronized (inviteUses) {
			uses = inviteUses.getOrDefault(code, 0) + 1;
			inviteUses.put(code, uses);
		}
		try {
			LocalServer.send(exchange, 200, "application/json",
					new JSONObject().put("status", "ok").put("invite_code", code).put("uses", uses).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static void deposit(HttpExchange exchange) throws IOException {
		Map<String, String> params = LocalServer.params(exchange, LocalServer.readBody(exchange));
		try {
			JSONObject purchase = new JSONObject(params.getOrDefault("purchase_data", "{}"));
			String orderId = purchase.optString("orderId");
			String productId = purchase.optString("productId");
			if (orderId.isEmpty() || productId.isEmpty() || params.getOrDefault("signature", "").isEmpty()) {
				LocalServer.send(exchange, 400, "application/json", String.format(ERROR, "bad purchase"));
				return;
			}
			boolean first;
			synchronized (deposits) {
				first = deposits.put(orderId, productId) == null;
			}
			LocalServer.send(exchange, 200, "application/json", new JSONObject().put("status", "ok")
					.put("order_id", orderId).put("product_id", productId).put("new", first).toString());
		} catch (JSONException e) {
			LocalServer.send(exchange, 400, "application/json", String.format(ERROR, "bad purchase data"));
		}
	}
}

/*
 * Stand-in: the Cyvenor ad server (config, ad list, ad click, impression and install reports), as
 * part of the one local server. It keeps the ads, settings and errors that a run gives each spot; a
 * spot it knows nothing of gets no ads. The reports it receives can be read back.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdServer {
	private static final Map<String, String> config = new HashMap<String, String>();
	private static final Map<String, JSONObject> spots = new HashMap<String, JSONObject>();
	private static final Map<String, Integer> listRequests = new HashMap<String, Integer>();
	private static final List<JSONObject> impressions = new ArrayList<JSONObject>();
	private static final List<String> installs = new ArrayList<String>();

	static void register(HttpServer server) {
		server.createContext("/ads/", exchange -> {
			try {
				handle(exchange);
			} catch (JSONException e) {
				LocalServer.send(exchange, 400, "application/json", error("400", true, e.getMessage()));
			}
		});
	}

	/** Forgets every spot, config value and report. */
	public static synchronized void reset() {
		config.clear();
		spots.clear();
		listRequests.clear();
		impressions.clear();
		installs.clear();
	}

	/** A config value given besides the addresses, such as "ads.notif.sleep". */
	public static synchronized void setConfig(String key, String value) {
		config.put(key, value);
	}

	/** The spot's ads (a JSON array of ads) and settings (a JSON object), for creative type 1. */
	public static synchronized void setSpot(String spotCode, String ads, String settings) throws JSONException {
		JSONObject spot = new JSONObject();
		spot.put("ads", new JSONArray(ads));
		spot.put("settings", new JSONObject(settings));
		spots.put(spotCode, spot);
	}

	/** From now on the spot's list is refused with this status. */
	public static synchronized void setError(String spotCode, String status, boolean noRetry, String message) throws JSONException {
		spots.put(spotCode, new JSONObject(error(status, noRetry, message)));
	}

	public static synchronized int listRequests(String spotCode) {
		Integer n = listRequests.get(spotCode);
		return n == null ? 0 : n;
	}

	/** The impression reports received, as their bodies. */
	public static synchronized List<JSONObject> impressions() {
		return new ArrayList<JSONObject>(impressions);
	}

	/** The ad codes of the install reports received. */
	public static synchronized List<String> installs() {
		return new ArrayList<String>(installs);
	}

	private static String error(String status, boolean noRetry, String message) {
		return "{\"status\":" + JSONObject.quote(status) + ",\"no_retry\":" + noRetry + ",\"message\":" + JSONObject.quote(message) + "}";
	}

	private static void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		String body = LocalServer.readBody(exchange);
		Map<String, String> params = LocalServer.params(exchange, body);
		String base = LocalServer.baseOf(exchange);
		String answer;
		synchronized (AdServer.class) {
			if (path.equals("/ads/config")) {
				JSONObject values = new JSONObject(config);
				values.put("list", base + "/ads/list?app_key={app_key}&spot_code={spot_code}");
				values.put("impression", base + "/ads/impression?app_key={app_key}");
				values.put("install", base + "/ads/install?app_key={app_key}&ad_code={ad_code}");
				values.put("offerwall_bootstrap", base + "/offerwall/settings");
				answer = new JSONObject().put("status", "200").put("config", values).toString();
			} else if (path.equals("/ads/list")) {
				answer = list(params, base);
			} else if (path.equals("/ads/click")) {
				JSONObject ad = findAd(params.get("spot_code"), params.get("ad_code"));
				if (ad == null) {
					LocalServer.send(exchange, 404, "application/json", error("404", true, "unknown ad"));
					return;
				}
				exchange.getResponseHeaders().set("Location", "market://details?id=" + ad.getString("detect_value"));
				LocalServer.send(exchange, 302, "text/plain", "");
				return;
			} else if (path.equals("/ads/impression")) {
				impressions.add(new JSONObject(body));
				answer = new JSONObject().put("status", "200").toString();
			} else if (path.equals("/ads/install")) {
				installs.add(params.get("ad_code"));
				answer = new JSONObject().put("status", "200").toString();
			} else {
				answer = error("404", true, "unknown path " + path);
			}
		}
		JSONObject json = new JSONObject(answer);
		LocalServer.send(exchange, Integer.parseInt(json.getString("status")), "application/json", answer);
	}

	/**
	 * The spot's ads, each with the device and spot of the request, and a page with ads_count
	 * slots. A refused spot answers its error.
	 */
	private static String list(Map<String, String> params, String base) throws JSONException {
		String spotCode = params.get("spot_code");
		listRequests.put(spotCode, listRequests(spotCode) + 1);
		JSONObject spot = spots.get(spotCode);
		if (spot != null && spot.has("no_retry")) {
			return spot.toString();
		}
		JSONArray ads = new JSONArray();
		JSONObject answer = new JSONObject().put("status", "200").put("creative_type", 1).put("ads", ads);
		if (spot != null) {
			JSONArray known = spot.getJSONArray("ads");
			for (int i = 0; i < known.length(); i++) {
				JSONObject ad = new JSONObject(known.getJSONObject(i).toString());
				ad.put("spot_code", spotCode);
				ad.put("device_id", params.get("device_id"));
				ad.put("device_id_type", params.get("device_id_type"));
				ads.put(ad);
			}
			answer.put("settings", spot.getJSONObject("settings"));
		}
		StringBuilder html = new StringBuilder("<html><body style=\"margin: 0;\">");
		int count = Integer.parseInt(params.get("ads_count"));
		for (int n = 1; n <= count; n++) {
			html.append("<a style=\"{style_ad_" + n + "}\" href=\"" + base + "/ads/click?spot_code=" + spotCode + "&ad_code={code_ad_" + n
					+ "}\" onclick=\"CyvenorAdsJS.onAdClick('{code_ad_" + n + "}')\"><img src=\"{url_ad_" + n + "}\"/></a>");
		}
		answer.put("html", html.append("</body></html>").toString());
		return answer.toString();
	}

	private static JSONObject findAd(String spotCode, String code) throws JSONException {
		JSONObject spot = spots.get(spotCode);
		if (spot != null && spot.has("ads")) {
			JSONArray ads = spot.getJSONArray("ads");
			for (int i = 0; i < ads.length(); i++) {
				if (ads.getJSONObject(i).getString("code").equals(code)) {
					return ads.getJSONObject(i);
				}
			}
		}
		return null;
	}
}

/*
 * Stand-in: the Cyvenor offer-wall server (settings, offer list page, install report, reward and
 * error report), as part of the one local server. It keeps which media app reported each package
 * first, the rewards it gave and the errors it was sent; all of it can be read back.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferwallServer {
	public static final String INSTALLED_BY_ANOTHER_APP_NOTIFY = "e012-01-007";
	public static final String INSTALLED_BY_ANOTHER_APP_CONFIRM = "e011-01-005";
	public static final String INSTALLED_IN_THIS_MEDIA = "e012-01-006";

	private static final Map<String, String> settings = new LinkedHashMap<String, String>();
	/** Campaign id to {name, package name, point, ucur}. */
	private static final Map<String, String[]> campaigns = new LinkedHashMap<String, String[]>();
	/** Package name to the media app (said) that reported it first. */
	private static final Map<String, String> installs = new HashMap<String, String>();
	/** Package name to the params of the reward request that was paid. */
	private static final Map<String, Map<String, String>> rewards = new HashMap<String, Map<String, String>>();
	private static final List<Map<String, String>> errors = new ArrayList<Map<String, String>>();

	static {
		reset();
	}

	static void register(HttpServer server) {
		server.createContext("/offerwall/", exchange -> {
			try {
				handle(exchange);
			} catch (JSONException e) {
				LocalServer.send(exchange, 500, "text/plain", e.getMessage());
			}
		});
	}

	/** Forgets every campaign, install, reward and error, and serves the default settings. */
	public static synchronized void reset() {
		settings.clear();
		settings.put("bg_confirming_sleep_millisec", "300000");
		settings.put("send_notify_time_limit", "86400000");
		settings.put("web_view_time_out", "30000");
		campaigns.clear();
		installs.clear();
		rewards.clear();
		errors.clear();
	}

	/** A value of the "settings" object that the settings answer gives. */
	public static synchronized void setSetting(String key, String value) {
		settings.put(key, value);
	}

	public static synchronized void setCampaign(String campaign, String name, String packageName, int point, int ucur) {
		campaigns.put(campaign, new String[] { name, packageName, String.valueOf(point), String.valueOf(ucur) });
	}

	/** As if the media app said had reported the package's install first. */
	public static synchronized void setInstalled(String packageName, String said) {
		installs.put(packageName, said);
	}

	/** The media app that reported the package first, or null. */
	public static synchronized String installedBy(String packageName) {
		return installs.get(packageName);
	}

	/** The params of the paid reward request for the package, or null. */
	public static synchronized Map<String, String> reward(String packageName) {
		return rewards.get(packageName);
	}

	/** The error reports received, as their params. */
	public static synchronized List<Map<String, String>> errors() {
		return new ArrayList<Map<String, String>>(errors);
	}

	private static void handle(HttpExchange exchange) throws IOException, JSONException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = LocalServer.params(exchange, LocalServer.readBody(exchange));
		String said = params.get("said");
		String packageName = params.get("packageName");
		String type = "text/plain";
		String answer;
		synchronized (OfferwallServer.class) {
			if (path.equals("/offerwall/settings")) {
				type = "application/json";
				answer = settings(LocalServer.baseOf(exchange) + "/offerwall/", said);
			} else if (path.equals("/offerwall/list")) {
				type = "text/html";
				answer = list(params);
			} else if (path.equals("/offerwall/report_install")) {
				String first = installs.putIfAbsent(packageName, said);
				answer = first == null ? "OK" : first.equals(said) ? INSTALLED_IN_THIS_MEDIA : INSTALLED_BY_ANOTHER_APP_NOTIFY;
			} else if (path.equals("/offerwall/get_reward")) {
				type = "application/json";
				answer = reward(params, said, packageName);
			} else if (path.equals("/offerwall/report_error")) {
				errors.add(params);
				answer = "OK";
			} else {
				LocalServer.send(exchange, 404, type, "unknown path " + path);
				return;
			}
		}
		LocalServer.send(exchange, 200, type, answer);
	}

	private static String settings(String base, String said) throws JSONException {
		if (said == null || said.isEmpty()) {
			return new JSONObject().put("result", "NG").put("message", "said is required").toString();
		}
		JSONObject urls = new JSONObject();
		for (String name : new String[] { "list_view", "report_install", "get_reward", "report_error" }) {
			urls.put(name, base + (name.equals("list_view") ? "list" : name));
		}
		JSONObject checklist = new JSONObject().put("processes", new JSONArray()).put("executables", new JSONArray().put("su"))
				.put("files", new JSONArray().put("/system/app/Superuser.apk")).put("package_names", new JSONArray().put("eu.chainfire.supersu"));
		return new JSONObject().put("result", "OK").put("expire", "600000").put("primary_uid", "google_aid").put("urls", urls)
				.put("settings", new JSONObject(settings)).put("checklist", checklist).toString();
	}

	/** The campaigns, each a link that records the offer through the wall's bridge and opens its store page. */
	private static String list(Map<String, String> params) {
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (Map.Entry<String, String[]> e : campaigns.entrySet()) {
			String[] c = e.getValue();
			String state = installs.containsKey(c[1]) ? " (installed)" : "";
			html.append("<li><a href=\"javascript:CyvenorJs.jumpMarket('").append(js(c[0])).append("','").append(js(e.getKey())).append("','")
					.append(js(params.get("said"))).append("','").append(js(c[1])).append("','market://details?id=").append(js(c[1]))
					.append("',0,'").append(js(params.get("cuid"))).append("','").append(js(params.get("scn"))).append("',true,'")
					.append(js(params.get("google_aid"))).append("')\">").append(c[0].replace("<", "&lt;")).append(" : ").append(c[3])
					.append(" points").append(state).append("</a></li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private static String js(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
	}

	/**
	 * Pays a campaign's reward once per package, to the media app that reported the install first
	 * (or asks now, when none did).
	 */
	private static String reward(Map<String, String> params, String said, String packageName) throws JSONException {
		String[] c = campaigns.get(params.get("campaign"));
		if (c == null) {
			return new JSONObject().put("result", "NG").put("message", "unknown campaign " + params.get("campaign")).put("next_call", 3600000L).toString();
		}
		String first = installs.putIfAbsent(packageName, said);
		if (first != null && !first.equals(said)) {
			return new JSONObject().put("result", INSTALLED_BY_ANOTHER_APP_CONFIRM).put("message", "installed by another media").toString();
		}
		if (rewards.containsKey(packageName)) {
			return new JSONObject().put("result", INSTALLED_IN_THIS_MEDIA).put("message", "already rewarded").toString();
		}
		rewards.put(packageName, params);
		return new JSONObject().put("result", "OK").put("point", Integer.parseInt(c[2])).put("ucur", Integer.parseInt(c[3]))
				.put("message", c[3] + " points for " + c[0]).put("next_call", 0).toString();
	}
}

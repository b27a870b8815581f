/*
 * Fetches this app's settings from the ad server once, in the constructor, and answers lookups
 * from them. The request runs on the calling thread. A response counts only when it carries a
 * config object and both the HTTP code and the status in the body are 200. getString prefers a
 * server value and otherwise asks the defaults map, and the number getters parse whatever
 * getString returns.
 */
package com.cyvenor.common;

import android.net.Uri;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad server's settings for this app, loaded once. A key the server does not give falls back
 * to DefaultSettings.
 */
public final class RemoteConfig {

    private final Map<String, String> defaults = new DefaultSettings();
    private final Map<String, String> values = new HashMap<String, String>();

    public RemoteConfig(HttpClient httpClient, int version) {
        String url = Uri.parse(System.getProperty("cyvenor.server") + "/ads/config").buildUpon()
                .appendQueryParameter("app_key", Cyvenor.getApplicationId())
                .appendQueryParameter("version", String.valueOf(version))
                .build().toString();
        try {
            HttpClient.HttpResponse resp = httpClient.request(url, "application/json");
            // Two codes are checked: the transport's HTTP code and the status string inside the
            // response.
            if (resp.httpCode == 200 && resp.status.equals(String.valueOf(200)) && resp.json != null && resp.json.has("config")) {
                JSONObject config = resp.json.getJSONObject("config");
                Iterator<String> keys = config.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    values.put(key, config.getString(key));
                }
            } else {
                SdkLog.error(RemoteConfig.class.toString(), "Failed to load config : " + resp.httpCode + " - " + resp.message);
            }
        } catch (Exception e) {
            // Any exception ends the loading. Keys copied before it stay in values, and the rest
            // fall back to defaults.
            SdkLog.logException(RemoteConfig.class.toString(), "Failed to load config, defaults are used", e);
        }
    }

    public final String getString(String key) {
        String value = values.get(key);
        return (value != null) ? value : defaults.get(key);
    }

    public final int getNumber(String key) {
        // This narrows by cast, so a stored 4294967297 comes back as 1.
        return (int) getLong(key);
    }

    public final long getLong(String key) {
        try {
            // A key absent from both maps gives null, which parseLong also rejects, so the result
            // is 0, the same as for "abc".
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}

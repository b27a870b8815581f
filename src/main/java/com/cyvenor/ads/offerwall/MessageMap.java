/*
 * Holds the built-in UI strings as a fixed key-to-text map filled in by the constructor.
 * SettingsLoader keeps one instance and returns null for any key not listed here, so callers rely
 * on these exact keys.
 */
package com.cyvenor.ads.offerwall;

import java.util.HashMap;

/**
 * Default English UI texts, looked up by key through SettingsLoader.getMessage.
 */
final class MessageMap extends HashMap<String, String>
{
    /**
     * OfferWebViewClient looks up "loading_message", "webview_error_maintenance" and
     * "webview_error_time_out" by these names.
     */
    MessageMap()
    {
        put("option_confirm", "Confirm offer results");
        put("option_refresh", "Refresh");
        put("option_previous", "Previous");
        put("option_finish", "Finish and back");
        put("time_out", "Loading time out");
        put("waiting_message", "Loading... please wait a few seconds");
        put("device_info_error", "Connection not possible due to terminal error");
        put("no_network_error", "Can not be used without network");
        put("server_connection_error", "Failed to retrieve data. Please wait a few moments before retrying.");
        put("loading_message", "Now Loading...");
        put("webview_error_time_out", "No available network!");
        put("webview_error_maintenance", "Our servers are currently under maintenance.");
    }
}

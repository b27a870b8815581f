/*
 * Map filled at construction with fixed setting values, each number stored as its decimal string,
 * so callers must parse them back.
 */
package com.cyvenor.common;

import java.util.HashMap;

final class DefaultSettings extends HashMap<String, String> {
	DefaultSettings() {
        put("time.retry", String.valueOf(86400));
        put("time.retry.sleep", String.valueOf(60));
        put("ko.adid.delay", String.valueOf(60));
        put("ads.api.retry", String.valueOf(30));
        put("ads.notif.sleep", String.valueOf(60));
        put("ads.notif.validity", String.valueOf(0));
    }

}

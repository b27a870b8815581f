package com.cyvenor.ads;

public final class SdkInfo {
    /**
     * The offer-wall settings address, under the "cyvenor.offerwall.server" setting.
     */
    public static String settingsUrl() {
        return System.getProperty("cyvenor.offerwall.server") + "/offerwall/settings";
    }
}

/*
 * Returns the offerwall_bootstrap string from the AdSpot configuration, which requires AdSpot to
 * be initialized first.
 */
package com.cyvenor.ads;

public class OfferwallBootstrap {
    public static String loadBootstrap() {
        return AdSpot.getInstance().getConfig().getString("offerwall_bootstrap");
    }
}

/*
 * Keeps one process-wide handler that asks Google Play services for the advertising id info and
 * caches it. getAdvertisingId and isLimitAdTrackingEnabled both read it through the synchronized
 * getInfo.
 */
package com.cyvenor.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Asks Google Play services once for the advertising id. Without an answer the id is null, and
 * callers fall back to ANDROID_ID.
 */
public final class AdvertisingIdHandler {

    private static AdvertisingIdHandler instance;

    private final Context context;
    private AdvertisingIdClient.Info info;

    private AdvertisingIdHandler(Context context) {
        // Holds the application context, so the singleton does not keep the first caller's
        // activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdvertisingIdHandler getInstance(Context context) {
        if (instance == null) {
            instance = new AdvertisingIdHandler(context);
        }
        return instance;
    }

    private synchronized AdvertisingIdClient.Info getInfo() {
        // Only a successful answer is cached. After a failure info stays null, so the next call
        // asks again.
        if (info == null) {
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (Exception e) {
                SdkLog.logException(AdvertisingIdHandler.class.toString(), "Failed to get the advertising id", e);
            }
        }
        return info;
    }

    public final String getAdvertisingId() {
        AdvertisingIdClient.Info i = getInfo();
        return (i != null) ? i.getId() : null;
    }

    public final boolean isLimitAdTrackingEnabled() {
        AdvertisingIdClient.Info i = getInfo();
        // With no info, limited ad tracking reads as false.
        return (i != null) && i.isLimitAdTrackingEnabled();
    }
}

package com.cyvenor.common;

import android.content.Context;

import com.cyvenor.ads.AdSpot;

/**
 * The SDK's entry point: initialize() must be called before any ad spot is used.
 */
public final class Cyvenor {

    private static String applicationId;

    public static void initialize(Context context, String applicationId) {
        Cyvenor.applicationId = applicationId;
        AdSpot.instance = new AdSpot(context);
    }

    public static String getApplicationId() {
        return applicationId;
    }
}

/*
 * Stand-in: Google Play services' advertising-id service, which is an ad service and is not
 * rebuilt. It hands out one random id for this device (this process) with ad tracking not limited.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {
	private static final Info INFO = new Info(UUID.randomUUID().toString(), false);

	public static Info getAdvertisingIdInfo(Context context) {
		return INFO;
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}

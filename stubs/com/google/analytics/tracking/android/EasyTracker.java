/*
 * Stand-in: Google Analytics' tracker, the analytics service. It logs each page view (tag
 * "Analytics") and keeps it in memory, so that a run or a test can read what was tracked.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class EasyTracker {
	private static final EasyTracker tracker = new EasyTracker();

	private final List<String> views = new ArrayList<String>();

	public static EasyTracker getTracker() {
		return tracker;
	}

	public synchronized void sendView(String screenName) {
		Log.i("Analytics", "view " + screenName);
		views.add(screenName);
	}

	/** The page views sent so far. */
	public synchronized List<String> getViews() {
		return new ArrayList<String>(views);
	}
}

/*
 * Reports one screen view to Google Analytics through EasyTracker's shared tracker.
 */
package jp.valdefen.bgirl;

import com.google.analytics.tracking.android.EasyTracker;

final class AnalyticsHelper {

	static void trackPageView(String page) {
		EasyTracker.getTracker().sendView(page);
	}
}

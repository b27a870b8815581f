/*
 * Builds the ad web view from the filled template and inserts it at index 0, beneath the spot's
 * other children. In non-dialog mode it reports the view ready, passing null when html or ads were
 * missing.
 */
package com.cyvenor.ads;

import java.util.List;

final class AddAdViewTask implements Runnable {
	final BaseAdView spot;
	final String html;
	final List ads;
	
	AddAdViewTask(BaseAdView spot, String html, List ads) {
		this.spot = spot;
		this.html = html;
		this.ads = ads;
	}
	
	@Override
	public final void run() {
		synchronized (spot) {
			AdWebView adView = null;
			if(html != null && ads != null) {
				String content = spot.fillTemplate(html, ads);
				adView = new AdWebView(spot, content, ads);
			}
			if(adView != null) {
				spot.addView(adView, 0);
			}
			if(!spot.dialogMode) {
				spot.notifyAdViewReady(adView);
			}
		}
	}
}

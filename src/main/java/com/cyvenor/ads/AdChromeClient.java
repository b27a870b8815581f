/*
 * Routes the ad page's JavaScript console messages into the SDK debug log, tagged with the base ad
 * view's class name and the reported line number.
 */
package com.cyvenor.ads;

import android.webkit.WebChromeClient;

import com.cyvenor.common.SdkLog;

final class AdChromeClient extends WebChromeClient {
	final AdWebView adView;

	AdChromeClient(AdWebView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
		SdkLog.debug(BaseAdView.class.toString(), "JS console : [" + message + "] at line " + lineNumber);
	}
}

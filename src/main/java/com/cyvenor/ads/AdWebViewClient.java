/*
 * Sends every link the ad page tries to open to an outside app through ACTION_VIEW instead of
 * loading it in the WebView, and logs when no app can open it.
 */
package com.cyvenor.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvenor.common.SdkLog;

final class AdWebViewClient extends WebViewClient {
	final AdWebView adView;

	AdWebViewClient(AdWebView adView) {
		super();
		this.adView = adView;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			adView.getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			SdkLog.logException(AdWebViewClient.class.toString(), "No app opens " + url, e);
		}
		// Outside dialog mode the spot is dismissed with code 5 after a tap; in dialog mode it
		// stays. Returning true keeps the WebView from loading the URL itself.
		if(!adView.spot.dialogMode) {
			adView.spot.dismiss(5);
		}
		return true;
	}
}

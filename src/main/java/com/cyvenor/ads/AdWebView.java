/*
 * Wraps a WebView that renders one ad page for a spot and ties that page to its impression report.
 * The constructor gives all the page's ads one fresh impression id, builds and configures the
 * WebView, starts hidden and loads the HTML. AdPictureListener reveals the page once it is drawn,
 * AdWebViewClient handles taps on it, and sendImpression reports the impression through the spot's
 * handler at most once.
 */
package com.cyvenor.ads;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

final class AdWebView extends RelativeLayout {
	final List<AdItem> ads;
	private final String impressionId;
	private final String html;
	final BaseAdView spot;
	private final WebView webView;
	boolean notified;
	boolean ready;
	boolean rendered;

	protected AdWebView(BaseAdView spot, String html, List<AdItem> ads) {
		super(spot.getContext());
		this.spot = spot;
		this.html = html;
		this.ads = ads;
		// A random UUID per page, shared by every ad on it, so each install report can be matched
		// to this impression.
		impressionId = UUID.randomUUID().toString();
		for(AdItem ad : ads) {
			ad.setImpressionId(impressionId);
		}
		webView = this.createWebView();
		// Kept invisible until AdPictureListener sees the first drawn picture.
		setVisibility(View.INVISIBLE);
		
		// Sized to the spot's content size and centred within this layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(spot.getContentWidth(), spot.contentHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(webView, params);
		
		if(spot.outsideClickListener != null) {
			this.setOnClickListener(spot.outsideClickListener);
		}
		// Loaded as data with a null base URL and no history URL, so nothing is fetched for the
		// page itself.
		webView.loadDataWithBaseURL(null, this.html, "text/html", "utf-8", null);
	}

	private WebView createWebView() {
		WebView webView = new WebView(this.getContext());
		webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);

		// Switch to a software layer through reflection so the transparent background renders on API 11+
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
				method.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Exception e) {
				// Do nothing
			}
		}

        webView.getSettings().setJavaScriptEnabled(true);
		// Below API 17 page script could reach any public method of the bridge by reflection
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Below API 17 the page gets no CyvenorAdsJS bridge at all.
			webView.addJavascriptInterface(spot, "CyvenorAdsJS");
		}
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new AdChromeClient(this));
        webView.setWebViewClient(new AdWebViewClient(this));
        webView.setPictureListener(new AdPictureListener(this));
        return webView;
	}

	/**
	 * Synchronized together with the notified check, so concurrent callers report the impression
	 * only once.
	 */
	protected synchronized final void sendImpression() {
		if(!notified) {
			notified = true;
			this.spot.handler.reportImpression(impressionId, this.spot.spotCode, ads);
		}
	}

	protected final synchronized boolean isReady() {
		return ready;
	}
}

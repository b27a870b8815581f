/*
 * Reveals the ad the first time its WebView draws content. In dialog mode it then hands the ad
 * view to the spot as ready; otherwise it sends the impression only if the window is visible.
 */
package com.cyvenor.ads;

import android.graphics.Picture;
import android.view.View;
import android.webkit.WebView;

final class AdPictureListener implements WebView.PictureListener {
	final AdWebView adView;

	AdPictureListener(AdWebView adView) {
		this.adView = adView;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onNewPicture(WebView view, Picture picture) {
		synchronized (view) {
			// The rendered flag limits this to one run per ad view. A picture is skipped while the
			// view has neither height nor content height, so an empty first draw does not count.
			if(!adView.spot.stopped && !adView.rendered && (adView.spot.getVisibility() != View.VISIBLE || adView.spot.dialogMode && !adView.notified) && (view.getHeight() > 0 || view.getContentHeight() > 0)) {
				adView.rendered = true;
				adView.spot.setVisibility(View.VISIBLE);
				if(adView.spot.dialogMode) {
					adView.spot.notifyAdViewReady(adView);
				}else{
					if(adView.spot.isWindowVisible()) {
						if(adView.spot.adView != null) {
							adView.spot.adView.sendImpression();
						}
					}
				}
			}
		}
	}
}

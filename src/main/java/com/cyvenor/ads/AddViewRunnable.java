/*
 * Runs on the UI thread after AdLoadThread has built the spot and adds it, centred and at
 * wrap-content size, to its AdSpotView. The parent check stops a view that already has a parent
 * from being added again, which Android rejects.
 */
package com.cyvenor.ads;

import android.widget.RelativeLayout;

final class AddViewRunnable implements Runnable {
	final AdLoadThread loader;

	AddViewRunnable(AdLoadThread loader) {
		this.loader = loader;
	}

	@Override
	public final void run() {
		if(loader.spotView.spot != null) {
			if(loader.spotView.spot.getParent() == null) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				loader.spotView.addView(loader.spotView.spot, params);
			}
		}
	}
}

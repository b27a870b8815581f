/*
 * Builds the spot's ad view off the UI thread, then posts AddViewRunnable to attach it on the UI
 * thread. It holds the AdSpotView's monitor while building, so this does not overlap other code
 * synchronized on that view.
 */
package com.cyvenor.ads;

import com.cyvenor.common.SdkLog;

final class AdLoadThread extends Thread {
	final AdSpotView spotView;

	AdLoadThread(AdSpotView spotView) {
		super();
		this.spotView = spotView;
	}

	@Override
	public final void run() {
		synchronized (spotView) {
			if(AdSpot.getInstance() == null) {
				SdkLog.warn("Cyvenor.initialize() should be called before to inflate.");
			}else{
				spotView.spot = AdSpot.getInstance().viewFactory.createSpotView(spotView.getContext(), spotView.spotCode, spotView.type, null, spotView.options, false);
				if(spotView.spot != null) {
					spotView.post(new AddViewRunnable(this));
				}
			}
		}
	}
}

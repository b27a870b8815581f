/*
 * Dismisses the interstitial's view with code 4 if it was built, then interrupts its load thread
 * in either case.
 */
package com.cyvenor.ads;

import com.cyvenor.common.Task;

final class InterstitialCloseTask extends Task {
	final AdSpot.Interstitial interstitial;

	InterstitialCloseTask(AdSpot.Interstitial interstitial) {
		super();
		this.interstitial = interstitial;
	}

	@Override
	public final void execute() {
		if(interstitial.spot != null) {
			interstitial.spot.dismiss(4);
		}
		interstitial.loadThread.interrupt();
	}
}

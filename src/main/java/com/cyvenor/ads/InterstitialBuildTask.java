/*
 * Builds the interstitial's spot view of type 2 with its listener and no options, and stores it on
 * the interstitial for a later show. If AdSpot is not initialized, it logs a warning and leaves
 * spot unset.
 */
package com.cyvenor.ads;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.Task;

final class InterstitialBuildTask extends Task {
	final AdSpot.Interstitial interstitial;

	InterstitialBuildTask(AdSpot.Interstitial interstitial) {
		super();
		this.interstitial = interstitial;
	}

	@Override
	public final void execute() {
		if(AdSpot.instance == null) {
			SdkLog.warn("You must call Cyvenor.initialize() before to use AdSpot.");
		}else{
			SdkLog.debug(AdSpot.Interstitial.class.toString(), "Build view for overlay");
			this.interstitial.spot = AdSpot.instance.viewFactory.createSpotView(interstitial.context, interstitial.spotCode, 2, interstitial.listener, null, true);
		}
	}
}

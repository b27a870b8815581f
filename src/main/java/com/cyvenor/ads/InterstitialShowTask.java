/*
 * Shows a loaded interstitial once per load. A second show only logs a warning. A show before
 * loading ends also logs a warning and, when a listener exists, posts ShowNotPossibleTask to the
 * activity's UI thread.
 */
package com.cyvenor.ads;

import android.app.Activity;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.Task;

final class InterstitialShowTask extends Task {
	final AdSpot.Interstitial interstitial;
	final Activity activity;

	InterstitialShowTask(AdSpot.Interstitial interstitial, Activity activity) {
		super();
		this.interstitial = interstitial;
		this.activity = activity;
	}

	@Override
	public final void execute() {
		SdkLog.debug(AdSpot.Interstitial.class.toString(), "Try to show overlay");
		if(interstitial.shown) {
			SdkLog.warn("Show has already been called and processed. You must load another interstitial");
		}else if(interstitial.isLoaded()){
			// Marked before showing, so any later call takes the already-shown branch.
			AdSpot.Interstitial.markShowCalled(interstitial);
			SdkLog.debug(AdSpot.Interstitial.class.toString(), "Overlay is loaded");
			interstitial.spot.show(activity);
		}else{
			SdkLog.warn("load is not finished");
			if(interstitial.listener != null) {
				activity.runOnUiThread(new ShowNotPossibleTask(this));
			}
		}
	}
}

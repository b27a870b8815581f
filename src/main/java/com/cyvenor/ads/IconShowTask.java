/*
 * Builds an icon spot view of type 1 from the icon's context, code and options and shows it in the
 * given activity; if AdSpot has not been initialized, it only logs a warning.
 */
package com.cyvenor.ads;

import android.app.Activity;

import com.cyvenor.common.SdkLog;
import com.cyvenor.common.Task;

final class IconShowTask extends Task {
	final AdSpot.Icon icon;
	final Activity activity;

	IconShowTask(AdSpot.Icon icon, Activity activity) {
		super();
		this.icon = icon;
		this.activity = activity;
	}

	@Override
	public final void execute() {
		if(AdSpot.instance == null) {
			SdkLog.warn("You must call Cyvenor.initialize() before to use AdSpot.");
		}else{
			icon.spot = AdSpot.instance.viewFactory.createSpotView(icon.context, icon.spotCode, 1, null, icon.options, true);
			icon.spot.show(activity);
		}
	}
}

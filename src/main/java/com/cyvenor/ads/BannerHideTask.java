/*
 * Queued by BannerBase.hide on the shared dispatcher, this dismisses the banner's ad view,
 * reporting cause 4, closed by the app.
 */
package com.cyvenor.ads;

import com.cyvenor.common.Task;

final class BannerHideTask extends Task {
	final AdSpot.BannerBase banner;

	BannerHideTask(AdSpot.BannerBase banner) {
		super();
		this.banner = banner;
	}

	@Override
	public final void execute() {
		// With no spot built yet, there is nothing to dismiss and no listener call is made.
		if(banner.spot != null) {
			banner.spot.dismiss(4);
		}
	}
}

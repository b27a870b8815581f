/*
 * Dismisses an icon's spot with code 4 if it has been built; otherwise does nothing.
 */
package com.cyvenor.ads;

import com.cyvenor.common.Task;

final class IconHideTask extends Task {
	final AdSpot.Icon icon;

	IconHideTask(AdSpot.Icon icon) {
		super();
		this.icon = icon;
	}

	@Override
	public final void execute() {
		if(icon.spot != null) {
			icon.spot.dismiss(4);
		}
	}
}

/*
 * Display options for icon and banner spots, filled by AdSpotView from XML attributes or by
 * callers. The defaults are top-right gravity, one icon, horizontal orientation, padding 80 and no
 * parent-width fit.
 */
package com.cyvenor.ads;

import android.view.Gravity;
import android.widget.LinearLayout;

import com.cyvenor.common.SdkLog;

final class IconOptions {
	int gravity;
	int count;
	int orientation;
	int padding;
	boolean fitParentWidth;
	
	IconOptions() {
		gravity = Gravity.TOP | Gravity.RIGHT;
		count = 1;
		orientation = LinearLayout.HORIZONTAL;
		padding = 80;
		fitParentWidth = false;
	}
	
	/**
	 * Any value other than the two LinearLayout constants is rejected with a warning, and the
	 * current orientation is kept.
	 */
	protected final void setOrientation(int orientation) {
		if (orientation == LinearLayout.HORIZONTAL || orientation == LinearLayout.VERTICAL) {
			this.orientation = orientation;
		} else {
			SdkLog.warn("This orientation is not available for Icon. Please use one of LinearLayout.HORIZONTAL and LinearLayout.VERTICAL. Will use default value.");
		}
	}
}

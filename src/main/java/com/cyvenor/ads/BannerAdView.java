/*
 * Banner ad view for spot types 3 to 5, always in dialog mode, with its size taken from fixed dip
 * tables.
 */
package com.cyvenor.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.cyvenor.common.CommonUtils;

final class BannerAdView extends BaseAdView {
	private final static int[] WIDTHS = {320, 320, 300};
	private final static int[] HEIGHTS = {50, 100, 250};

	protected BannerAdView(Context context, String code, AdSpotTypeHandler handler, IconOptions options, boolean isOverlay, int type) {
		super(context, code, handler, type, null, options);
		this.overlay = isOverlay;
	}

	@Override
	protected final void initDefaults() {
		this.dialogMode = true;
		if(adOptions != null) {
			this.gravity = adOptions.padding;
			// spotType must be 3, 4 or 5, which index the tables at 0, 1 and 2. Example: type 4
			// gives 320 by 100 dip, converted to pixels.
			this.contentHeight = CommonUtils.dipToPixels(getContext(), HEIGHTS[spotType - 3]);
			this.layoutHeight = CommonUtils.dipToPixels(getContext(), HEIGHTS[spotType - 3]);
			// With fitParentWidth both widths fill the parent, while the height stays fixed.
			if(adOptions.fitParentWidth) {
				this.contentWidth = RelativeLayout.LayoutParams.FILL_PARENT;
				this.layoutWidth = RelativeLayout.LayoutParams.FILL_PARENT;
			}else{
				this.contentWidth = CommonUtils.dipToPixels(getContext(), WIDTHS[spotType - 3]);
				this.layoutWidth = CommonUtils.dipToPixels(getContext(), WIDTHS[spotType - 3]);
			}
		}
	}
}

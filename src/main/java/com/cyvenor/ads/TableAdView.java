/*
 * Icon table ad view for spot type 1, always in dialog mode, sized as a grid of 57-dip cells laid
 * out along the configured orientation.
 */
package com.cyvenor.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.cyvenor.common.CommonUtils;

import java.util.List;

final class TableAdView extends BaseAdView {
	protected TableAdView(Context context, String code, AdSpotTypeHandler handler, IconOptions options, boolean isOverlay) {
		super(context, code, handler, 1, null, options);
		this.overlay = isOverlay;
	}

	@Override
	protected final String fillTemplate(String html, List<AdItem> ads) {
		// Example: three ads give a table_size of 171px; the template gets raw pixels, while the
		// view's own size is in dip.
		return super.fillTemplate(html, ads).replace("{table_size}", String.valueOf(ads.size() * 57) + "px");
	}

	@Override
	protected final void initDefaults() {
		this.dialogMode = true;
		if(adOptions != null) {
			this.gravity = adOptions.gravity;
			// The count runs along the chosen orientation, and the other side is one cell.
			// Example: vertical with count 3 gives 3 rows and 1 column, 57 dip wide by 171 dip
			// high.
			int rows = (adOptions.orientation == LinearLayout.VERTICAL) ? adOptions.count : 1;
			int columns = (adOptions.orientation == LinearLayout.HORIZONTAL) ? adOptions.count : 1;
			this.contentHeight = CommonUtils.dipToPixels(getContext(), 57) * rows;
			this.contentWidth = CommonUtils.dipToPixels(getContext(), 57) * columns;
			this.layoutWidth = this.contentWidth;
		}
	}

	@Override
	protected final int getAdCount() {
		// The number of ads requested equals the icon count option.
		return adOptions.count;
	}
}

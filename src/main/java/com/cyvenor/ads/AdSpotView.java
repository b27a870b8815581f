/*
 * Base layout, placed in an app's XML or built in code, that holds the spot code, ad type and
 * display options and loads the actual ad view on a background thread. The XML constructor reads
 * code, type, count, orientation and fitParentWidth from the SDK's attribute namespace, while the
 * code constructor takes them as arguments. Both constructors set these fields before loadSpot,
 * because AdLoadThread reads them; the loaded view ends up in spot.
 */
package com.cyvenor.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvenor.common.SdkLog;

import java.util.Map;

abstract class AdSpotView extends RelativeLayout {
	private static final Map<String, Integer> TYPE_MAP = new AdTypeMap();
	final IconOptions options;
	final int type;
	final String spotCode;
	BaseAdView spot;
	protected static final String NAMESPACE = "http://www.cyvenor.com/sdk/android/com.cyvenor.ads";

	public AdSpotView(Context context, AttributeSet attrs, int defaultType) {
		super(context, attrs);

		// Without attributes the code is empty, so loadSpot only logs a warning.
		spotCode = (attrs != null)?attrs.getAttributeValue(NAMESPACE, "code"):"";

		int resolvedType = defaultType;
		if (attrs != null) {
			String xmlTypeName = attrs.getAttributeValue(NAMESPACE, "type");
			if (xmlTypeName != null) {
				// Only a normal button spot may take its size from the "type" attribute
				switch (defaultType) {
					case 3:
						// Example: "big" resolves to type 4; the map's three names give types 3, 4
						// and 5.
						resolvedType = TYPE_MAP.get(xmlTypeName);
						break;
					default:
						break;
				}
			}
		}

		type = resolvedType;
		// Options are parsed by the default type, so a normal spot resized to big still reads the
		// banner attributes.
		options = (attrs != null)?this.parseOptions(defaultType, attrs):new IconOptions();
		// In the layout editor no ad is loaded, and a black box marks the spot instead.
		if(!this.isInEditMode()) {
			loadSpot();
		}else{
			setBackgroundColor(Color.BLACK);
		}
	}

	public AdSpotView(Context context, IconOptions options, String spotCode, int type) {
		super(context);
		this.spotCode = spotCode;
		this.type = type;
		this.options = options;
		loadSpot();
	}

	private IconOptions parseOptions(int adSpotType, AttributeSet attrs) {
		IconOptions options = new IconOptions();
		String tmp;
		switch(adSpotType) {
			case 1:
				// Icon table options: a count that fails to parse is logged, and the default of 1
				// is kept.
				tmp = attrs.getAttributeValue(NAMESPACE, "count");
				if(tmp != null && tmp.length() > 0) {
					try {
						options.count = Integer.parseInt(tmp);
					}catch (NumberFormatException e) {
						SdkLog.logException(this.getClass().toString(), "Failed to decode count for icon " + tmp, e);
					}
				}
				tmp = attrs.getAttributeValue(NAMESPACE, "orientation");
				// Orientation values other than horizontal and vertical are ignored.
				if(tmp != null) {
					if(tmp.equals("horizontal")) {
						options.setOrientation(LinearLayout.HORIZONTAL);
					}else if(tmp.equals("vertical")) {
						options.setOrientation(LinearLayout.VERTICAL);
					}
				}
				break;
			case 3:
			case 4:
			case 5:
				// Banner types: any text other than "true", ignoring case, gives false.
				tmp = attrs.getAttributeValue(NAMESPACE, "fitParentWidth");
				if(tmp != null) {
					options.fitParentWidth = Boolean.parseBoolean(tmp);
				}
				break;
			default:
				break;
		}
		return options;
	}

	private void loadSpot() {
		// A null or empty code never starts a thread, so spot stays null.
		if(this.spotCode == null || this.spotCode.length() == 0) {
			SdkLog.warn("Spot Code is empty so nothing can be displayed");
		}else{
			Thread t = new AdLoadThread(this);
			t.start();
		}
	}
}

/*
 * Maps the XML type names to the banner spot types 3, 4 and 5 used by AdSpotView.
 */
package com.cyvenor.ads;

import java.util.HashMap;

final class AdTypeMap extends HashMap<String, Integer> {
	AdTypeMap() {
		put("normal", 3);
		put("big", 4);
		put("rectangle", 5);
	}
}

/*
 * Holds one ad decoded from server JSON and doubles as a Notification that reports an app install
 * back to the server. fromJson reads the ad, AdWebView stamps it with the page's shared impression
 * id, and toJsonSummary feeds AdImpression, while toJSON stores state that buildFromJSON can
 * restore later. isReady allows the install report only for ads with detect_via and
 * conversion_action both equal to 2 that are not fill-empty, and only once their impression is
 * absent from the given notifications and the detect_value package is installed. loadFromJSON
 * records delivery, and isFailed tells whether an eligible report is still undelivered.
 */
package com.cyvenor.ads;

import com.cyvenor.common.CommonUtils;
import com.cyvenor.common.Cyvenor;
import com.cyvenor.common.Notification;
import com.cyvenor.common.SdkLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

final class AdItem implements Notification {
	private int adType;
	private int conversionAction;
	private int detectVia;
	private int creativeId;
	private String code;
	private String imageUrl;
	private String detectValue;
	private boolean notified;
	private String impressionId;
	private long creationTime;
	private String click;
	private String deviceId;
	private String deviceIdType;
	private boolean defaultAd;
	private int creativeType;
	private boolean fillEmpty;
	private String spotCode;
	private boolean noRetry = false;
	boolean clicked;

	private AdItem() {}

	/**
	 * Gives null for JSON without ad_type, which includes AdImpression's stored JSON since it has
	 * no top-level ad_type. It also gives null when code, conversion_action, detect_via,
	 * creative_id or detect_value is missing or has the wrong type. Every other key is optional.
	 */
	public static AdItem fromJson(JSONObject json) {
		AdItem ad = null;
		if(!json.has("ad_type")) {
			return ad;
		}
		try {
			ad = new AdItem();
			ad.adType = json.getInt("ad_type");
			ad.code = json.getString("code");
			ad.conversionAction = json.getInt("conversion_action");
			ad.detectVia = json.getInt("detect_via");
			ad.creativeId = json.getInt("creative_id");
			if(json.has("image_url")) {
				ad.imageUrl = json.getString("image_url");
			}
			ad.detectValue = json.getString("detect_value");
			if(json.has("impression_id")) {
				ad.impressionId = json.getString("impression_id");
			}
			// A restored ad keeps its stored creation time, while a fresh ad from the server is
			// stamped now, in seconds.
			if(json.has("creation_time")) {
				ad.creationTime = json.getLong("creation_time");
			}else{
				ad.creationTime = System.currentTimeMillis() / 1000;
			}
			if(json.has("click")) {
				ad.click = json.getString("click");
			}
			if(json.has("device_id")) {
				ad.deviceId = json.getString("device_id");
			}
			if(json.has("device_id_type")) {
				ad.deviceIdType = json.getString("device_id_type");
			}
			if(json.has("spot_code")) {
				ad.spotCode = json.getString("spot_code");
			}
			if(json.has("creative_type")) {
				ad.creativeType = json.getInt("creative_type");
			}

			// Only the value 1 marks a default ad, and any other number leaves it false. A
			// non-numeric value throws, and the whole ad decodes to null.
			if(json.has("default")) {
				ad.defaultAd = json.getInt("default") == 1;
			}

			// Presence alone sets the flag, so even a false value marks the ad as fill-empty.
			if(json.has("fill_empty")) {
				ad.fillEmpty = true;
			}
		} catch (JSONException e) {
			ad = null;
			SdkLog.logException(AdItem.class.toString(), "Failed to decode Ad", e);
		}
		return ad;
	}

	/**
	 * Uses the same parsing as a fresh ad, so a stored creation_time is kept.
	 */
	public static AdItem buildFromJSON(JSONObject json) {
		return fromJson(json);
	}

	protected final int getAdType() {
		return this.adType;
	}

	protected final void setCreativeType(int creativeType) {
		this.creativeType = creativeType;
	}

	/**
	 * Called by AdWebView so that every ad shown in one page carries that page's impression id.
	 */
	protected final void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		this.notified = true;
	}

	@Override
	public boolean isReady(List<Notification> notifications) {
		// Fill-empty ads, and ads where detect_via and conversion_action are not both 2, are never
		// ready.
		if(fillEmpty || this.detectVia != 2 || this.conversionAction != 2) {
			return false;
		}
		boolean imprRequired = false;
		// While an AdImpression with this ad's impression id is still in the list, the install
		// report waits.
		for(Notification n : notifications) {
			if(n instanceof AdImpression) {
				if(this.impressionId.equals(((AdImpression) n).getImpressionId())) {
					imprRequired = true;
					SdkLog.debug(AdItem.class.toString(), "Found the Impression corresponding to this instance " + this.impressionId);
					break;
				}
			}
		}
		// Example: with the impression gone from the list, the detect_value package installed and
		// no response yet, this gives true; if any one of these fails, it gives false.
		return (!imprRequired && AdSpot.getManager().isPackageInstalled(this.detectValue) && !this.notified);
	}

	protected final String getCode() {
		return this.code;
	}

	protected final int getConversionAction() {
		return this.conversionAction;
	}

	@Override
	public void setNoRetry(boolean noRetry) {
		this.noRetry = noRetry;
	}

	protected final String getImageUrl() {
		return this.imageUrl;
	}

	protected final String getDetectValue() {
		return this.detectValue;
	}

	protected final boolean isDefaultAd() {
		return this.defaultAd;
	}

	protected final boolean isFillEmpty() {
		return this.fillEmpty;
	}

	protected final void markFillEmpty() {
		this.fillEmpty = true;
	}

	/**
	 * Holds only the six fields that AdImpression sends; if a put throws, the partly filled object
	 * is still returned.
	 */
	public final JSONObject toJsonSummary() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("ad_type", this.adType);
			json.put("creative_type", this.creativeType);
			json.put("code", this.code);
			json.put("conversion_action", this.conversionAction);
			json.put("detect_via", this.detectVia);
			json.put("creative_id", this.creativeId);
		} catch (JSONException e) {
			SdkLog.logException(AdItem.class.toString(), "Failed to build json object", e);
		}
		return json;
	}

	@Override
	public JSONObject toJSON() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("ad_type", this.adType);
			json.put("code", this.code);
			json.put("conversion_action", this.conversionAction);
			json.put("detect_via", this.detectVia);
			json.put("creative_id", this.creativeId);
			json.put("detect_value", this.detectValue);
			json.put("impression_id", this.impressionId);
			// Writing creation_time lets a restored ad keep its original timestamp instead of
			// getting a new one in fromJson.
			json.put("creation_time", getTimestamp());
			if(this.click != null) {
				json.put("click", this.click);
			}
			if(this.deviceId != null) {
				json.put("device_id", this.deviceId);
			}
			if(this.deviceIdType != null) {
				json.put("device_id_type", this.deviceIdType);
			}
			if(this.spotCode != null) {
				json.put("spot_code", this.spotCode);
			}
			json.put("creative_type", this.creativeType);

			// Written as a boolean, although fromJson only checks that the key exists.
			if(fillEmpty) {
				json.put("fill_empty", true);
			}
		} catch (JSONException e) {
			SdkLog.logException(AdItem.class.toString(), "Failed to build json object", e);
		}
		return json;
	}

	@Override
	public long getTimestamp() {
		return creationTime;
	}

	/**
	 * Body of the install report. ad_type and creative_type are sent as strings, and pkg_id comes
	 * from the manager rather than from the ad. Fields that are null are left out, because
	 * JSONObject.put with a null value removes the key.
	 */
	@Override
	public String getBody() {
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", this.deviceId);
			json.put("device_id_type", this.deviceIdType);
			json.put("imp", this.impressionId);
			json.put("click", this.click);
			json.put("ad_type", String.valueOf(this.adType));
			json.put("spot_code", this.spotCode);
			json.put("pkg_id", AdSpot.getManager().packageName);
			json.put("locale", Locale.getDefault().toString());
			json.put("os_name", "Android");
			json.put("sdk", CommonUtils.getSdkVersion());
			json.put("creative_type", String.valueOf(this.creativeType));
		} catch (JSONException e) {
			SdkLog.error(AdItem.class.toString(), "Error while getting Ad query content");
		}

		return json.toString();
	}

	@Override
	public String getName() {
		return AdItem.class.toString();
	}

	@Override
	public boolean isFailed() {
		SdkLog.debug("Ad","toSave? detectVia:" + this.detectVia + " conversionAction:" + this.conversionAction + " !notified:" + !this.notified + " !noRetry:" + !this.noRetry + " result:" + (this.detectVia == 2 && this.conversionAction == 2 && !this.notified && !this.noRetry));

		// True for an ad that meets isReady's type conditions and has neither been delivered nor
		// marked no-retry. Unlike isReady, it ignores the installed package and any pending
		// impression.
		return !this.fillEmpty && this.detectVia == 2 && this.conversionAction == 2 && !this.notified && !this.noRetry;
	}

	@Override
	public long getValiditySeconds() {
		return AdSpot.getInstance().getConfig().getLong("ads.notif.validity");
	}

	@Override
	public String getUrl() {
		// Null when there is no install template; otherwise {app_key} becomes the application id
		// and {ad_code} becomes this ad's code.
		String template = AdSpot.getInstance().getConfig().getString("install");
		if(template == null || template.length() <= 0) {
			return null;
		}
		return template.replace("{app_key}", Cyvenor.getApplicationId()).replace("{ad_code}", this.code);
	}
}

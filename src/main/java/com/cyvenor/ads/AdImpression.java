/*
 * Builds and carries the JSON impression report for an ad page that was shown. create assembles
 * device info, the user id, a summary of each shown ad and timing fields, and the Notification
 * methods let a generic sender read the URL and body and record the outcome. loadFromJSON marks
 * the report delivered, after which isReady and isFailed both turn false, and setNoRetry stops an
 * undelivered report from counting as failed. The JSON object is held by reference, so getBody's
 * req_time lands in the same object that toJSON returns.
 */
package com.cyvenor.ads;

import android.net.Uri;

import com.cyvenor.common.CommonUtils;
import com.cyvenor.common.Cyvenor;
import com.cyvenor.common.Notification;
import com.cyvenor.common.SdkLog;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AdImpression implements Notification {
	private JSONObject json;
	private boolean notified;
	private boolean ignored = false;

	private AdImpression(JSONObject json) {
		this.json = json;
	}

	/**
	 * Returns null when a JSON put throws, so callers must check. device_id is left out when it is
	 * null or empty, while the other values go in as given.
	 */
	protected final static AdImpression create(String deviceId, String pkgId, String adid, List<AdItem> ads, String impressionID, String spotCode) {
		AdImpression notif = null;
		JSONObject json = new JSONObject();
		try {
			JSONObject info = new JSONObject();
			info.put("sdk", CommonUtils.getSdkVersion());
			info.put("os_name", "Android");
			if(deviceId != null && deviceId.length() > 0) {
				info.put("device_id", deviceId);
			}
			info.put("pkg_id", pkgId);
			info.put("locale", Locale.getDefault().toString());
			info.put("timezone", TimeZone.getDefault().getID());
			json.put("info", info);

			JSONObject user = new JSONObject();
			user.put("adid", adid);
			json.put("user", user);

			JSONArray adList = new JSONArray();
			for(AdItem ad : ads) {
				adList.put(ad.toJsonSummary());
			}
			json.put("ads", adList);
			json.put("impression_id", impressionID);
			// Seconds since the epoch; getTimestamp reads this back, and buildFromJSON uses its
			// presence to recognise a stored impression.
			json.put("impression_time", System.currentTimeMillis() / 1000);
			json.put("spot_code", spotCode);

			// A single fill-empty ad in the list flags the whole impression, and getUrl later
			// turns that flag into a query parameter.
			for(AdItem ad : ads) {
				if(ad.isFillEmpty()) {
					json.put("fill_empty", 1);
					break;
				}
			}

			notif = new AdImpression(json);
		} catch (JSONException e) {
			SdkLog.error(AdImpression.class.toString(), "Failed to build json for impression");
		}
		return notif;
	}

	/**
	 * Restores a stored impression. Other stored notifications have no impression_time and give null.
	 */
	public static AdImpression buildFromJSON(JSONObject json) {
		return json.has("impression_time") ? new AdImpression(json) : null;
	}

	/**
	 * Null when there is no json or no impression_id; AdItem.isReady matches its ads to
	 * impressions through this value.
	 */
	protected final String getImpressionId() {
		String impressionId = null;
		if(json != null) {
			try {
				impressionId = json.getString("impression_id");
			} catch (JSONException e) {
				SdkLog.logException(AdImpression.class.toString(), "Cannot get impression id", e);
			}
		}
		return impressionId;
	}

	/**
	 * Any response counts as delivered; its content is not read.
	 */
	@Override
	public final void loadFromJSON(JSONObject response) {
		this.notified = true;
	}

	@Override
	public final boolean isReady(List<Notification> notifications) {
		// Ready to send until a response arrives; the list of other notifications is not
		// consulted.
		return !this.notified;
	}

	@Override
	public final void setNoRetry(boolean noRetry) {
		this.ignored = noRetry;
	}

	@Override
	public final JSONObject toJSON() {
		return json;
	}

	@Override
	public final long getTimestamp() {
		long timestamp = 0L;
		if(json != null) {
			try {
				timestamp = json.getLong("impression_time");
			} catch (JSONException e) {
				SdkLog.logException(AdImpression.class.toString(), "Failed to get impression time from json", e);
			}
		}
		return timestamp;
	}

	@Override
	public final String getBody() {
		// Stamped at send time rather than at creation, so a repeated send overwrites the earlier
		// req_time in the shared json.
		long now = System.currentTimeMillis() / 1000;
		try {
			json.put("req_time", now);
		} catch (JSONException e) {
			SdkLog.logException(AdImpression.class.toString(), "Failed to set request time", e);
		}
		return json.toString();
	}

	@Override
	public final String getName() {
		return AdImpression.class.toString();
	}

	@Override
	public final boolean isFailed() {
		// Example: when nothing is delivered and setNoRetry(false) was called, this gives true;
		// after setNoRetry(true) it gives false even though nothing was delivered.
		return !this.notified && !ignored;
	}

	@Override
	public final long getValiditySeconds() {
		return AdSpot.getInstance().getConfig().getLong("ads.notif.validity");
	}

	@Override
	public final String getUrl() {
		// Null when the config has no impression template. Otherwise {app_key} becomes the
		// application id, and fill_empty=1 is appended as a query parameter when create flagged an
		// empty fill.
		String template = AdSpot.getInstance().getConfig().getString("impression");
		String url = null;
		if(template != null && template.length() > 0) {
			url = template.replace("{app_key}", Cyvenor.getApplicationId());
			if(json != null && json.has("fill_empty")) {
				url = Uri.parse(url).buildUpon().appendQueryParameter("fill_empty",String.valueOf(1)).build().toString();
			}
		}
		return url;
	}
}

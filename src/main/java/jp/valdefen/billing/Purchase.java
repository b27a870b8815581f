/*
 * Parses a purchase's JSON once, in the constructor, into immutable fields and keeps the raw JSON
 * and the signature alongside them. The getters only return these fields, and toString prints the
 * raw JSON.
 */
package jp.valdefen.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its purchase data (JSON) and signature.
 */
public final class Purchase {
	final String orderId;

	final String sku;

	final long purchaseTime;

	final String developerPayload;

	final String token;

	final String originalJson;

	final String signature;

	/**
	 * Throws JSONException when originalJson is not a JSON object. Missing keys do not throw: the
	 * opt getters turn them into an empty string, or 0 for purchaseTime.
	 */
	public Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);
		this.orderId = json.optString("orderId");
		this.sku = json.optString("productId");
		this.purchaseTime = json.optLong("purchaseTime");
		this.developerPayload = json.optString("developerPayload");
		this.token = json.optString("purchaseToken");
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}

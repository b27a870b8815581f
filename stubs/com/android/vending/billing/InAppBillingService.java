/*
 * Stand-in: Google Play's in-app billing service. It keeps its state in memory. It answers unpaid:
 * a buy intent is refused unless a test has called setPaid(true), and a purchase is owned only
 * after a test has checked out a buy intent. Owned purchases are listed until consumed.
 */
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingService {
	/** Answer to a buy intent while nothing is paid: billing unavailable. */
	public static final int BILLING_UNAVAILABLE = 3;

	/** Answer to a consume of a purchase that is not owned. */
	public static final int ITEM_NOT_OWNED = 8;

	private static boolean paid;

	/** Owned purchases by token: {purchase data, signature}. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	private static int failConsumeCount;

	private static int failConsumeCode;

	private static int orderCount;

	/**
	 * Returns RESPONSE_CODE and, when it is 0, BUY_INTENT: the intent that opens the Play purchase
	 * screen for the item.
	 */
	public static synchronized Bundle getBuyIntent(String sku, String developerPayload) {
		Bundle bundle = new Bundle();
		if (!paid) {
			bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return bundle;
		}
		Intent intent = new Intent("com.android.vending.billing.PURCHASE");
		intent.setPackage("com.android.vending");
		intent.putExtra("sku", sku);
		intent.putExtra("developerPayload", developerPayload);
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", intent);
		return bundle;
	}

	/** Lists the owned purchases: INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST. */
	public static synchronized Bundle getPurchases() {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** Consumes an owned purchase. Returns 0, ITEM_NOT_OWNED, or the code set by failNextConsumes. */
	public static synchronized int consumePurchase(String purchaseToken) {
		if (failConsumeCount > 0) {
			failConsumeCount--;
			return failConsumeCode;
		}
		return owned.remove(purchaseToken) != null ? 0 : ITEM_NOT_OWNED;
	}

	/** Test only: whether the following buy intents are paid. */
	public static synchronized void setPaid(boolean value) {
		paid = value;
	}

	/**
	 * Test only: completes a buy intent as the Play purchase screen would. Records the purchase as
	 * owned and returns the result intent for onActivityResult.
	 */
	public static synchronized Intent checkout(Intent buyIntent) throws JSONException {
		orderCount++;
		String token = UUID.randomUUID().toString();
		JSONObject json = new JSONObject();
		json.put("orderId", "GPA.0000-" + orderCount);
		json.put("productId", buyIntent.getStringExtra("sku"));
		json.put("purchaseTime", System.currentTimeMillis());
		json.put("developerPayload", buyIntent.getStringExtra("developerPayload"));
		json.put("purchaseToken", token);
		String data = json.toString();
		String signature = sign(data);
		owned.put(token, new String[] {data, signature});

		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", 0);
		result.putExtra("INAPP_PURCHASE_DATA", data);
		result.putExtra("INAPP_DATA_SIGNATURE", signature);
		return result;
	}

	/** Test only: the next count consumes fail with code. */
	public static synchronized void failNextConsumes(int count, int code) {
		failConsumeCount = count;
		failConsumeCode = code;
	}

	/** Test only: back to unpaid, nothing owned, no consume failures. */
	public static synchronized void reset() {
		paid = false;
		owned.clear();
		failConsumeCount = 0;
		failConsumeCode = 0;
		orderCount = 0;
	}

	private static String sign(String data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

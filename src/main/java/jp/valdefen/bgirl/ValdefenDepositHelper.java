/*
 * Keeps purchases that await deposit as one JSON array string under a single preferences key, and
 * posts them to the game's server. Each list method reads the whole array, changes it and writes
 * it back. All three list methods are synchronized on the helper, so a background deposit and the
 * main thread do not interleave their changes. postDepositAsync runs postDeposit on a new thread,
 * and the result returns through handler.
 */
package jp.valdefen.bgirl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvenor.common.HttpClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.valdefen.billing.Purchase;

/**
 * Deposits consumed purchases to the game's server. A purchase stays in the undeposited list,
 * kept in SharedPreferences across restarts, until the server has taken it.
 */
final class ValdefenDepositHelper {
	private static final String TAG = "ValdefenDepositHelper";

	private static final String KEY_UNDEPOSITED = "undeposited";

	final SharedPreferences preferences;

	/**
	 * Bound to the main looper, so results are posted there whichever thread built the helper.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	ValdefenDepositHelper(Context context) {
		this.preferences = context.getSharedPreferences("deposit", Context.MODE_PRIVATE);
	}

	synchronized void addUndepositedPurchase(Purchase purchase) {
		try {
			// A missing key reads as an empty array, so the first add starts a one-element list.
			// Each entry keeps the raw purchase JSON and its signature.
			JSONArray list = new JSONArray(preferences.getString(KEY_UNDEPOSITED, "[]"));
			list.put(new JSONObject().put("data", purchase.getOriginalJson()).put("signature", purchase.getSignature()));
			preferences.edit().putString(KEY_UNDEPOSITED, list.toString()).commit();
		} catch (JSONException e) {
			Log.e(TAG, "Could not keep " + purchase, e);
		}
	}

	synchronized List<Purchase> getUndepositedPurchases() {
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			JSONArray list = new JSONArray(preferences.getString(KEY_UNDEPOSITED, "[]"));
			for (int i = 0; i < list.length(); i++) {
				// optString keeps a missing signature from throwing. A missing data field does
				// throw and ends the loop, and the purchases parsed so far are returned.
				purchases.add(new Purchase(list.getJSONObject(i).getString("data"), list.getJSONObject(i).optString("signature")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad undeposited list", e);
		}
		return purchases;
	}

	synchronized void removeUndepositedPurchase(Purchase purchase) {
		try {
			JSONArray list = new JSONArray(preferences.getString(KEY_UNDEPOSITED, "[]"));
			JSONArray kept = new JSONArray();
			for (int i = 0; i < list.length(); i++) {
				// Matches on the exact original JSON, so every entry for that purchase is dropped,
				// duplicates included. The other entries keep their order.
				if (!purchase.getOriginalJson().equals(list.getJSONObject(i).getString("data"))) {
					kept.put(list.getJSONObject(i));
				}
			}
			preferences.edit().putString(KEY_UNDEPOSITED, kept.toString()).commit();
		} catch (JSONException e) {
			Log.e(TAG, "Bad undeposited list", e);
		}
	}

	/**
	 * Sends the purchase to the game's server off the main thread; the listener gets the result
	 * on the main thread.
	 */
	void postDepositAsync(Purchase purchase, DepositResultListener listener) {
		new PostDepositThread(this, purchase, listener).start();
	}

	PostDepositResult postDeposit(Purchase purchase) {
		try {
			HttpClient.HttpResponse response = new HttpClient().post(KumaApiHelper.url("/kuma/deposit"),
					"purchase_data=" + URLEncoder.encode(purchase.getOriginalJson(), "UTF-8")
					+ "&signature=" + URLEncoder.encode(purchase.getSignature(), "UTF-8"), KumaApiHelper.FORM);
			// Success needs HTTP 200 and a status of "ok". Only then is the purchase removed from
			// the list, so any failure leaves it stored for a later attempt.
			if (response.httpCode == 200 && "ok".equals(response.status)) {
				removeUndepositedPurchase(purchase);
				return new PostDepositResult(purchase, true, response.body);
			}
			return new PostDepositResult(purchase, false, response.body);
		} catch (Exception e) {
			Log.e(TAG, "Deposit failed " + purchase, e);
			// A network or encoding exception becomes a failed result whose message is the
			// exception's text, which may be null.
			return new PostDepositResult(purchase, false, e.getMessage());
		}
	}

	static final class PostDepositResult {
		final Purchase purchase;

		final boolean success;

		/** The server's answer, or why it could not be had. */
		final String message;

		PostDepositResult(Purchase purchase, boolean success, String message) {
			this.purchase = purchase;
			this.success = success;
			this.message = message;
		}

		Purchase getPurchase() {
			return purchase;
		}

		boolean isSuccess() {
			return success;
		}
	}
}

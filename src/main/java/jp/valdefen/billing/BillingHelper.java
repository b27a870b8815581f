package jp.valdefen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.json.JSONException;

/**
 * The app's billing helper over Google Play's in-app billing service: the purchase flow, consume
 * and the list of owned purchases. Listeners of the async calls are called on the main looper.
 */
public final class BillingHelper {
	static final String TAG = "BillingHelper";

	final Handler handler;

	int requestCode;

	OnPurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context) {
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Asks the service for a buy intent and starts it. A refused buy intent goes to the listener at
	 * once; otherwise the result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnPurchaseFinishedListener listener, String developerPayload) {
		Bundle buy = InAppBillingService.getBuyIntent(sku, developerPayload);
		int response = buy.getInt("RESPONSE_CODE");
		if (response != 0) {
			Log.e(TAG, "Unable to buy item " + sku + ", response: " + response);
			listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
			return;
		}
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		Intent intent = buy.getParcelable("BUY_INTENT");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Handles the purchase screen's result. Returns false when requestCode is not the pending
	 * purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnPurchaseFinishedListener listener = purchaseListener;
		if (listener == null || requestCode != this.requestCode) {
			return false;
		}
		purchaseListener = null;

		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onPurchaseFinished(new BillingResult(-1005, "User canceled"), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK || data == null) {
			listener.onPurchaseFinished(new BillingResult(-1006, "Unknown purchase response"), null);
			return true;
		}
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		if (response != 0) {
			listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing item"), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		Purchase purchase = null;
		try {
			if (purchaseData != null) {
				purchase = new Purchase(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "Bad purchase data: " + purchaseData, e);
		}
		if (purchase == null) {
			listener.onPurchaseFinished(new BillingResult(-1002, "Bad purchase data"), null);
			return true;
		}
		listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
		return true;
	}

	/** Consumes the purchase on a background thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int response = InAppBillingService.consumePurchase(purchase.getToken());
				final BillingResult result = new BillingResult(response, response == 0
						? "Successful consume of sku " + purchase.getSku()
						: "Error consuming sku " + purchase.getSku());
				Log.d(TAG, result.toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Lists the owned purchases on a background thread. moreSkus names items whose details would be
	 * asked for; the inventory here holds purchases only, so it is not used.
	 */
	public void queryInventoryAsync(List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BillingResult result = new BillingResult(0, "Inventory refresh successful");
				Inventory inventory = new Inventory();
				Bundle owned = InAppBillingService.getPurchases();
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				try {
					for (int i = 0; i < data.size(); i++) {
						inventory.purchases.add(new Purchase(data.get(i), signatures.get(i)));
					}
				} catch (JSONException e) {
					Log.e(TAG, "Bad purchase data", e);
					result = new BillingResult(-1002, "Error refreshing inventory");
				}
				final BillingResult finalResult = result;
				final Inventory finalInventory = result.isSuccess() ? inventory : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}
}

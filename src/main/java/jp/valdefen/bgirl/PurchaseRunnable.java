package jp.valdefen.bgirl;

import java.util.UUID;

/**
 * Starts a purchase on the UI thread. Each purchase gets its own consume retries.
 */
final class PurchaseRunnable implements Runnable {
	final StartActivity activity;

	final String productId;

	PurchaseRunnable(StartActivity activity, String productId) {
		this.activity = activity;
		this.productId = productId;
	}

	@Override
	public void run() {
		this.activity.consumeRetryCount = 0;
		this.activity.showProgressDialog(0, R.string.purchasing);
		this.activity.developerPayload = UUID.randomUUID().toString();
		this.activity.billingHelper.launchPurchaseFlow(this.activity, this.productId, StartActivity.REQUEST_PURCHASE,
				new PurchaseFinishedListener(this.activity), this.activity.developerPayload);
	}
}

/*
 * Shows a progress dialog with the checking-purchases message, then starts an asynchronous
 * inventory query whose result goes to the given listener.
 */
package jp.valdefen.bgirl;

import jp.valdefen.billing.QueryInventoryFinishedListener;

final class ShowProgressRunnable implements Runnable {
	final StartActivity activity;

	final QueryInventoryFinishedListener listener;

	ShowProgressRunnable(StartActivity activity, QueryInventoryFinishedListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void run() {
		this.activity.showProgressDialog(0, R.string.checking_purchases);
		// The dialog goes up first, so it is visible while the query runs.
		this.activity.billingHelper.queryInventoryAsync(null, this.listener);
	}
}

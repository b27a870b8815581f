package jp.valdefen.bgirl;

import jp.valdefen.billing.QueryInventoryFinishedListener;

final class ShowProgressRunnable implements Runnable {
	final StartActivity activity;

	final QueryInventoryFinishedListener request;

	ShowProgressRunnable(StartActivity activity, QueryInventoryFinishedListener request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void run() {
		// The progress dialog is shown before the inventory query starts. The query reports to the
		// listener held here.
		this.activity.showProgressDialog2(0, 2131165446);
		this.activity.billingHelper.queryInventoryAsync(null, this.request);
	}
}

package jp.valdefen.bgirl;

import jp.valdefen.billing.BillingResult;
import jp.valdefen.billing.Inventory;
import jp.valdefen.billing.Purchase;
import jp.valdefen.billing.QueryInventoryFinishedListener;

/**
 * At start, consumes every purchase still owned (bought but never consumed), which then goes on to
 * the deposit, and closes the progress dialog.
 */
final class InventoryFinishedListener implements QueryInventoryFinishedListener {
	final StartActivity activity;

	InventoryFinishedListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		if (result.isSuccess()) {
			for (Purchase purchase : inventory.getAllPurchases()) {
				this.activity.billingHelper.consumeAsync(purchase, this.activity.consumeFinishedListener);
			}
		}
		this.activity.dismiss();
	}
}

/*
 * Deferred step after a verified purchase: it asks the activity's billing helper to consume the
 * purchase, and the activity's consumeFinishedListener receives the result.
 */
package jp.valdefen.bgirl;

import jp.valdefen.billing.Purchase;

final class ConsumePurchaseRunnable implements Runnable {
	final PurchaseFinishedListener owner;

	final Purchase purchase;

	ConsumePurchaseRunnable(PurchaseFinishedListener owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		this.owner.activity.billingHelper.consumeAsync(this.purchase, this.owner.activity.consumeFinishedListener);
	}
}

/*
 * Submits a purchase for consumption again after a failed attempt. The result returns to
 * consumeFinishedListener, which may post another retry until the limit.
 */
package jp.valdefen.bgirl;

import jp.valdefen.billing.Purchase;

final class RetryConsumeRunnable implements Runnable {
	final ConsumeFinishedListener owner;

	final Purchase purchase;

	RetryConsumeRunnable(ConsumeFinishedListener owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		this.owner.activity.billingHelper.consumeAsync(this.purchase, this.owner.activity.consumeFinishedListener);
	}
}

/*
 * Runs after a successful consume. It records the purchase as undeposited with the deposit helper,
 * then starts an asynchronous deposit whose result goes to postDepositListener.
 */
package jp.valdefen.bgirl;

import jp.valdefen.billing.Purchase;

final class DepositPurchaseRunnable implements Runnable {
	final ConsumeFinishedListener owner;

	final Purchase purchase;

	DepositPurchaseRunnable(ConsumeFinishedListener owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		this.owner.activity.depositHelper.addUndepositedPurchase(this.purchase);
		this.owner.activity.depositHelper.postDepositAsync(this.purchase, this.owner.activity.postDepositListener);
	}
}

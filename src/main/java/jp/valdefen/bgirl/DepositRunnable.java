/*
 * Deferred deposit of one pending purchase, posted by DepositAllClickListener. It starts
 * postDepositAsync without first recording the purchase as undeposited.
 */
package jp.valdefen.bgirl;

import jp.valdefen.billing.Purchase;

final class DepositRunnable implements Runnable {
	final DepositAllClickListener owner;

	final Purchase purchase;

	DepositRunnable(DepositAllClickListener owner, Purchase purchase) {
		this.owner = owner;
		this.purchase = purchase;
	}

	@Override
	public void run() {
		this.owner.activity.depositHelper.postDepositAsync(this.purchase, this.owner.activity.postDepositListener);
	}
}

/*
 * Sends the deposit again for the purchase carried in an earlier PostDepositResult, and routes the
 * new result back to the activity's postDepositListener.
 */
package jp.valdefen.bgirl;

final class PostDepositRunnable implements Runnable {
	final DepositResultListener owner;

	final ValdefenDepositHelper.PostDepositResult result;

	PostDepositRunnable(DepositResultListener owner, ValdefenDepositHelper.PostDepositResult result) {
		this.owner = owner;
		this.result = result;
	}

	@Override
	public void run() {
		this.owner.activity.depositHelper.postDepositAsync(this.result.getPurchase(), this.owner.activity.postDepositListener);
	}
}

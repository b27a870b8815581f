package jp.valdefen.bgirl;

import jp.valdefen.billing.Purchase;

/**
 * Sends one purchase to the game's server, then hands the result to the listener on the main
 * thread.
 */
final class PostDepositThread extends Thread {
	final ValdefenDepositHelper helper;

	final Purchase purchase;

	final DepositResultListener listener;

	PostDepositThread(ValdefenDepositHelper helper, Purchase purchase, DepositResultListener listener) {
		this.helper = helper;
		this.purchase = purchase;
		this.listener = listener;
	}

	@Override
	public void run() {
		helper.handler.post(new DepositFinishedRunnable(listener, helper.postDeposit(purchase)));
	}
}

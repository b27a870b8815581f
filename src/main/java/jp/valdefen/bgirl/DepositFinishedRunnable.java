/*
 * Carries one deposit result onto the main thread, where PostDepositThread posts it, and hands it
 * to the listener's retry-or-report logic.
 */
package jp.valdefen.bgirl;

final class DepositFinishedRunnable implements Runnable {
	final DepositResultListener listener;

	final ValdefenDepositHelper.PostDepositResult result;

	DepositFinishedRunnable(DepositResultListener listener, ValdefenDepositHelper.PostDepositResult result) {
		this.listener = listener;
		this.result = result;
	}

	@Override
	public void run() {
		listener.onPostDepositFinished(result);
	}
}

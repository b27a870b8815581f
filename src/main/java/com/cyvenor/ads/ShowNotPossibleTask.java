/*
 * Tells the interstitial's listener, with code 3, that showing is not possible;
 * InterstitialShowTask posts it to the UI thread.
 */
package com.cyvenor.ads;

final class ShowNotPossibleTask implements Runnable {
	final InterstitialShowTask task;

	ShowNotPossibleTask(InterstitialShowTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		task.interstitial.listener.onShowNotPossible(3);
	}
}

package com.cyvenor.ads;

/**
 * The caller's callbacks for a spot, run on the main thread.
 * onShowNotPossible: 0 the fetch failed, 1 the activity is gone, 2 the server gave no ad, 3 not
 * loaded yet. onDismiss: 0 back key, 2 click outside the ad, 4 closed by the app, 5 ad clicked.
 */
public interface AdSpotListener {
	public void onShow();
	public void onShowNotPossible(int cause);
	public void onDismiss(int cause);
}

/*
 * Cancel handler, for example for the back key or a tap outside, that closes the activity's
 * current dialog flow by calling its dismiss.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
	final StartActivity activity;

	DismissCancelListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.activity.dismiss();
	}
}

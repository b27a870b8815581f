/*
 * Button handler that ends the activity's current dialog flow by calling its dismiss, whichever
 * button index it receives.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final StartActivity activity;

	DismissClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.dismiss();
	}
}

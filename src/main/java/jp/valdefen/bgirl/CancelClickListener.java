/*
 * Negative-button handler that only logs "Cancel" with a null tag; the dialog closes through the
 * platform's usual button handling.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.util.Log;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final ShowAlertDialog owner;

	CancelClickListener(ShowAlertDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i(null, "Cancel");
	}
}

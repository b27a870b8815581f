/*
 * Back-key handler for a dialog: on a back press it asks the activity to dismiss when that is
 * allowed, and it always consumes the press.
 */
package com.cyvenor.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    final boolean dismissable;
    final Activity activity;

    BackKeyListener(boolean dismissable, Activity activity) {
        this.dismissable = dismissable;
        this.activity = activity;
    }

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (dismissable && activity instanceof Dismissible) {
				((Dismissible)activity).dismiss();
			}
			// Consuming every back key-down stops the dialog's own back handling, even when
			// nothing is dismissed.
			result = true;
        }
		return result;
	}

}

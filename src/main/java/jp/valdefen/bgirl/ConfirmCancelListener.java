/*
 * Handles the cancel button of the confirmation dialog built by ShowConfirmDialog; it only logs
 * "Cancel" with a null tag.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.util.Log;

final class ConfirmCancelListener implements DialogInterface.OnClickListener{
	
	
	final ShowConfirmDialog owner;
	
	ConfirmCancelListener(ShowConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
        Log.i(null, "Cancel");
    }
}

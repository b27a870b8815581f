/*
 * Cancel button of the more-games dialog. It logs "Cancel" with a null tag and takes no further
 * action.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.util.Log;

final class MoreGamesCancelListener implements DialogInterface.OnClickListener {

	final ShowMoreGamesDialog owner;

	MoreGamesCancelListener(ShowMoreGamesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Log.i(null, "Cancel");

	}

}

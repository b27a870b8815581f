/*
 * Handles the more-games dialog's positive button. It reads the page address from resources and
 * asks the system to view it.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MoreGamesPositiveListener implements DialogInterface.OnClickListener {

	final ShowMoreGamesDialog owner;

	MoreGamesPositiveListener(ShowMoreGamesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Opens the more-games page in whatever app handles its address.
		Uri uri = Uri.parse(AppHelper.activity.getString(R.string.more_games_url));
		// Uses AppHelper.activity as the context, so that field must already be set.
		AppHelper.activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}

/*
 * Handles the confirm dialog's positive button. It ignores the dialog and the button and only
 * sends a message to the game.
 */
package jp.valdefen.bgirl;

import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

final class ConfirmPositiveListener implements DialogInterface.OnClickListener {

	final ShowConfirmDialog owner;

	ConfirmPositiveListener(ShowConfirmDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Tells the game's NativeReceiver that the player confirmed.
		UnityPlayer.UnitySendMessage("NativeReceiver", "onConfirmed", "");
	}
}

/*
 * Holds the static state the dialog runnables share and forwards each call from the game to the UI
 * thread.
 */
package jp.valdefen.bgirl;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * The static face the game's scripts call. Each dialog entry runs its runnable on the activity's
 * UI thread.
 */
public final class AppHelper {
	/**
	 * StartActivity.onCreate sets this, and every Show method dereferences it, so none of them may
	 * be called before that.
	 */
	static Activity activity;

	/**
	 * Keeps quit dialogs from stacking: ShowQuitDialog sets this and returns early while it is
	 * true.
	 */
	static boolean isQuitDialogOpened = false;

	static void onDialogClosed() {
		// Sends the game object NativeReceiver an onDialogClosed message with an empty argument.
		UnityPlayer.UnitySendMessage("NativeReceiver", "onDialogClosed", "");
	}

	public static void ShowAlertDialog(String title, String message) {
		activity.runOnUiThread(new ShowAlertDialog(title, message));
	}

	public static void ShowConfirmDialog() {
		activity.runOnUiThread(new ShowConfirmDialog());
	}

	public static void ShowMoreGamesDialog() {
		activity.runOnUiThread(new ShowMoreGamesDialog());
	}

	public static void ShowQuitDialog() {
		activity.runOnUiThread(new ShowQuitDialog());
	}

	public static void ShowInviteCodeDialog(String text, String title, String message) {
		activity.runOnUiThread(new ShowInviteCodeDialog(text, title, message));
	}

	public static void ShowInviteInputDialog(String text, String title, String message) {
		activity.runOnUiThread(new ShowInviteInputDialog(text, title, message));
	}
}

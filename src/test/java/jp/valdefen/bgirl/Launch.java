/*
 * Starts StartActivity against the local server and prints what came of it: whether the activity
 * is finishing, each dialog shown with its non-empty buttons and whether it still shows, and each
 * message sent to the Unity player. It asserts nothing.
 */
package jp.valdefen.bgirl;

import android.app.AlertDialog;
import android.app.Dialog;

import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app on the local server and prints what it shows: `mvn -q test -Dtest=Launch`. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() throws Exception {
		System.out.println("server " + LocalServer.start());
		StartActivity activity = Ui.start();
		System.out.println(activity.getLocalClassName() + (activity.isFinishing() ? " finished" : " running"));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			String buttons = "";
			// -3 to -1 are DialogInterface's BUTTON_NEUTRAL, BUTTON_NEGATIVE and BUTTON_POSITIVE,
			// so every button is tried; each shown dialog must be an AlertDialog, or the cast
			// throws.
			for (int which = -3; which <= -1; which++) {
				if (((AlertDialog) dialog).getButton(which) != null && ((AlertDialog) dialog).getButton(which).getText().length() > 0) {
					buttons += " [" + ((AlertDialog) dialog).getButton(which).getText() + "]";
				}
			}
			System.out.println(dialog.getClass().getSimpleName() + ": " + Ui.describe(dialog) + buttons
					+ (dialog.isShowing() ? " (showing)" : " (closed)"));
		}
		for (String[] message : UnityPlayer.getMessages()) {
			System.out.println("Unity: " + message[0] + "." + message[1] + "(" + message[2] + ")");
		}
	}
}

package jp.valdefen.bgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: pump the main looper, read the dialogs on screen and what the game was sent. */
final class Ui {
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pumps the main looper while background work runs, until done (at most 5 s). */
	static void pumpUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	/** Launches StartActivity and waits for its start-up purchase check to end. */
	static StartActivity start() throws InterruptedException {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		pumpUntil(() -> activity.progressDialog == null);
		return activity;
	}

	static String describe(Dialog dialog) {
		ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
		return shadow.getTitle() + "|" + shadow.getMessage();
	}

	/** The dialogs showing, each "title|message". */
	static String shown() {
		List<String> shown = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				shown.add(describe(dialog));
			}
		}
		return String.join(", ", shown);
	}

	static String text(int titleId, int messageId) {
		return RuntimeEnvironment.getApplication().getString(titleId) + "|"
				+ RuntimeEnvironment.getApplication().getString(messageId);
	}

	/** What NativeReceiver's method was sent, in order. */
	static List<String> sent(String method) {
		List<String> sent = new ArrayList<String>();
		for (String[] message : UnityPlayer.getMessages()) {
			if (message[0].equals("NativeReceiver") && message[1].equals(method)) {
				sent.add(message[2]);
			}
		}
		return sent;
	}

	/** The dialog on top. */
	static AlertDialog showing() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		int i = dialogs.size() - 1;
		while (!dialogs.get(i).isShowing()) {
			i--;
		}
		return (AlertDialog) dialogs.get(i);
	}

	static void click(int which) {
		showing().getButton(which).performClick();
		idle();
	}
}

/*
 * Exercises the dialogs and game bridges StartActivity provides through AppHelper's static calls;
 * each test starts a fresh activity against the local server with Unity messages cleared. A test
 * asks AppHelper for a dialog, idles the main looper so it appears, reads it with Ui.shown and
 * presses buttons with Ui.click. Effects are checked on the messages sent to NativeReceiver,
 * started intents, the clipboard, toasts, the tracker and the process state.
 */
package jp.valdefen.bgirl;

import static jp.valdefen.bgirl.Ui.click;
import static jp.valdefen.bgirl.Ui.idle;
import static jp.valdefen.bgirl.Ui.sent;
import static jp.valdefen.bgirl.Ui.shown;
import static jp.valdefen.bgirl.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.e.Games;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.List;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	StartActivity activity;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		UnityPlayer.clearMessages();
		activity = Ui.start();
	}

	@Test
	public void appStartsAndChecksPurchases() {
		// Start-up registers this activity as AppHelper's current activity.
		assertSame(activity, AppHelper.activity);
		// The first dialog ever shown is the untitled purchase check from start-up; it has closed
		// by the time Ui.start returns.
		assertEquals("|" + activity.getString(R.string.checking_purchases), Ui.describe(ShadowDialog.getShownDialogs().get(0)));
		assertEquals("", shown());
	}

	@Test
	public void alertShowsAndCloses() {
		AppHelper.ShowAlertDialog("Title", "Message");
		idle();
		assertEquals("Title|Message", shown());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("", shown());
	}

	@Test
	public void confirmReachesGame() {
		AppHelper.ShowConfirmDialog();
		idle();
		assertEquals(text(R.string.confirm_title, R.string.confirm_message), shown());
		click(DialogInterface.BUTTON_POSITIVE);
		// The positive button sends onConfirmed to the game exactly once.
		assertEquals(1, sent("onConfirmed").size());
	}

	@Test
	public void moreGamesTracksAndOpensPage() {
		// Counts views first, so only the view this dialog adds is checked.
		int views = EasyTracker.getTracker().getViews().size();
		AppHelper.ShowMoreGamesDialog();
		idle();
		assertEquals("/more_games", EasyTracker.getTracker().getViews().get(views));
		click(DialogInterface.BUTTON_POSITIVE);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.more_games_url), intent.getDataString());
	}

	@Test
	public void quitOpensOnceAgainAfterCancelOrBackAndConfirmEnds() {
		String quit = text(R.string.quit_title, R.string.quit_message);
		AppHelper.ShowQuitDialog();
		// Asked twice before idling, yet only one quit dialog shows.
		AppHelper.ShowQuitDialog();
		idle();
		assertEquals(quit, shown());
		click(DialogInterface.BUTTON_NEGATIVE);
		AppHelper.ShowQuitDialog();
		idle();
		assertEquals(quit, shown());
		// Back closes it like the negative button does, and a later call opens it again.
		Ui.showing().onBackPressed();
		idle();
		assertEquals("", shown());
		AppHelper.ShowQuitDialog();
		idle();
		assertEquals(quit, shown());
		click(DialogInterface.BUTTON_POSITIVE);
		// Confirming kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void copyPutsCodeOnClipboardAndReportsClose() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		AppHelper.ShowInviteCodeDialog("CODE1", "Invite", "Your code");
		idle();
		// In both dialogs the neutral button is the copy button.
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("CODE1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// the invite-input dialog's copy does the same
		AppHelper.ShowInviteInputDialog("CODE2", "Invite", "Your code");
		idle();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("CODE2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Each copy shows a toast; the latest one's text is compared with a string resource by its
		// id.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(activity.getString(2131165264), ShadowToast.getTextOfLatestToast());
		// Each copy also closes its dialog and reports onDialogClosed.
		assertEquals(2, sent("onDialogClosed").size());
	}

	@Test
	public void inviteEntryReachesServerAndAnswerReachesGame() throws Exception {
		// An empty code first, then a real one, each typed into the entry dialog that the
		// invite-input dialog's positive button opens.
		for (String code : new String[] {"", "FRIEND9"}) {
			AppHelper.ShowInviteInputDialog("MINE", "Invite", "Your code");
			idle();
			click(DialogInterface.BUTTON_POSITIVE);
			AlertDialog entry = Ui.showing();
			assertEquals(text(R.string.invite_entry_title, R.string.invite_entry_message), shown());
			((EditText) shadowOf(entry).getView()).setText(code);
			click(DialogInterface.BUTTON_POSITIVE);
		}
		// The code's answer arrives from the local server in the background, so the looper is
		// pumped until it does.
		Ui.pumpUntil(() -> !sent("onInviteInputResult").isEmpty());
		// Only the code was sent: the empty entry sent nothing.
		List<String> answers = sent("onInviteInputResult");
		assertEquals(1, answers.size());
		JSONObject answer = new JSONObject(answers.get(0));
		assertEquals("ok", answer.getString("status"));
		assertEquals("FRIEND9", answer.getString("invite_code"));
	}

	@Test
	public void syncSubmitsOnlyUnlockedInGameAndLockedInPlayGames() throws Exception {
		Games.reset();
		for (String id : new String[] {"a1", "a3", "a4"}) {
			Games.setState(id, Games.LOCKED);
		}
		Games.setState("a2", Games.UNLOCKED);
		// Only a1 is both unlocked in the game (1) and locked in the service: a2 is already
		// unlocked there, a3 is 0 in the game, a5 has no state after reset, and a4 is not passed.
		// So a single update, for a1 with statusCode 0, is reported.
		activity.syncAchievements(new String[] {"a1", "a2", "a3", "a5"}, new int[] {1, 1, 0, 1});
		idle();
		assertEquals(Collections.singletonList("{\"achievementId\":\"a1\",\"statusCode\":0}"), sent("onAchievementUpdated"));
	}
}

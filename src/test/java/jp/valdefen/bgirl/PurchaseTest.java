/*
 * Tests StartActivity's purchase flow end to end against the in-memory billing service and the
 * local server. setUp resets billing and Unity messages before Ui.start, so each test begins
 * unpaid with nothing owned. buy calls activity.purchase and returns the purchase-screen intent;
 * answer feeds a result back and pumps until progressDialog is null; pay does both with a
 * checkout. Outcomes are read from the dialogs showing, the messages sent to NativeReceiver, and
 * what billing still lists as owned.
 */
package jp.valdefen.bgirl;

import static jp.valdefen.bgirl.Ui.click;
import static jp.valdefen.bgirl.Ui.sent;
import static jp.valdefen.bgirl.Ui.shown;
import static jp.valdefen.bgirl.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Replaced with a fresh Ui.start where a test simulates the app starting again.
	 */
	StartActivity activity;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		// Reset before the activity starts, so its start-up purchase check finds nothing left
		// owned by an earlier test.
		InAppBillingService.reset();
		UnityPlayer.clearMessages();
		activity = Ui.start();
	}

	/** The game buys a product; returns the intent that opened the store's purchase screen. */
	Intent buy(String sku) {
		activity.purchase(sku);
		// Callers set paid first: while unpaid no purchase screen is started, and this lookup
		// would fail on null.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** The store's purchase screen answers; waits until the purchase's progress dialog closes. */
	void answer(Intent buyIntent, int resultCode, Intent data) throws Exception {
		shadowOf(activity).receiveResult(buyIntent, resultCode, data);
		// The purchase counts as finished when progressDialog is back to null; Ui.pumpUntil gives
		// up after about 5 s.
		Ui.pumpUntil(() -> activity.progressDialog == null);
	}

	void pay(String sku) throws Exception {
		Intent buyIntent = buy(sku);
		answer(buyIntent, Activity.RESULT_OK, InAppBillingService.checkout(buyIntent));
	}

	@Test
	public void unpaidStoreShowsFailureAndClosesProgress() throws Exception {
		// The game's scripts call from their own thread.
		Thread game = new Thread(() -> activity.purchase("gem"));
		game.start();
		// Waits at most 5 s for the game thread, then idles the main looper before the dialogs are
		// read.
		game.join(5000);
		Ui.idle();
		assertEquals(text(R.string.billing_error_title, R.string.purchase_failed), shown());
	}

	@Test
	public void cancelClosesProgressWithoutDialog() throws Exception {
		InAppBillingService.setPaid(true);
		// A cancel comes back with no data at all.
		answer(buy("gem"), Activity.RESULT_CANCELED, null);
		assertEquals("", shown());
	}

	@Test
	public void paidPurchaseIsConsumedDepositedAndTold() throws Exception {
		InAppBillingService.setPaid(true);
		pay("gem");
		assertEquals("gem", new JSONObject(sent("onPurchaseDeposited").get(0)).getString("product_id"));
		// Consumed: billing lists no owned purchase.
		assertTrue(InAppBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
		// Deposited: nothing is left pending.
		assertTrue(activity.depositHelper.getUndepositedPurchases().isEmpty());
		assertEquals("", shown());
	}

	@Test
	public void consumeFailures() throws Exception {
		InAppBillingService.setPaid(true);
		// A single ITEM_NOT_OWNED answer (8) gives the item_not_owned message.
		InAppBillingService.failNextConsumes(1, InAppBillingService.ITEM_NOT_OWNED);
		pay("gem");
		assertEquals(text(R.string.billing_error_title, R.string.item_not_owned), shown());
		click(DialogInterface.BUTTON_POSITIVE);
		// other failures are retried, MAX_CONSUME_RETRY attempts in all
		InAppBillingService.failNextConsumes(StartActivity.MAX_CONSUME_RETRY, 6);
		pay("gem");
		assertEquals(text(R.string.billing_error_title, R.string.consume_failed), shown());
		click(DialogInterface.BUTTON_POSITIVE);
		// the next purchase gets its own retries
		InAppBillingService.failNextConsumes(StartActivity.MAX_CONSUME_RETRY - 1, 6);
		pay("gem");
		assertEquals(1, sent("onPurchaseDeposited").size());
	}

	@Test
	public void otherPayloadShowsFailure() throws Exception {
		InAppBillingService.setPaid(true);
		Intent buyIntent = buy("gem");
		Intent data = InAppBillingService.checkout(buyIntent);
		// Rewrites only developerPayload to "other" in the returned data; the signature stays the
		// one made for the original data.
		String json = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).put("developerPayload", "other").toString();
		answer(buyIntent, Activity.RESULT_OK, data.putExtra("INAPP_PURCHASE_DATA", json));
		assertEquals(text(R.string.billing_error_title, R.string.purchase_failed), shown());
	}

	@Test
	public void failedDepositIsRetriedShownAndOfferedAtNextStart() throws Exception {
		// Saved so the real server can be restored for the restart.
		String server = System.getProperty("valdefen.server");
		// Port 1 on localhost, so deposits cannot reach the local server.
		System.setProperty("valdefen.server", "http://127.0.0.1:1");
		InAppBillingService.setPaid(true);
		pay("gem");
		// Expects one log entry under DepositResultListener per attempt after the first:
		// MAX_DEPOSIT_RETRY attempts leave MAX_DEPOSIT_RETRY - 1 entries.
		assertEquals(DepositResultListener.MAX_DEPOSIT_RETRY - 1, ShadowLog.getLogsForTag("DepositResultListener").size());
		assertEquals(text(R.string.billing_error_title, R.string.deposit_failed), shown());
		click(DialogInterface.BUTTON_POSITIVE);

		System.setProperty("valdefen.server", server);
		// The new start finds the undeposited purchase and offers it in the deposit_pending
		// dialog; its positive button deposits it.
		activity = Ui.start();
		assertEquals(text(R.string.deposit_pending_title, R.string.deposit_pending_message), shown());
		click(DialogInterface.BUTTON_POSITIVE);
		Ui.pumpUntil(() -> !sent("onPurchaseDeposited").isEmpty());
		assertEquals(1, sent("onPurchaseDeposited").size());
		assertTrue(activity.depositHelper.getUndepositedPurchases().isEmpty());
	}

	@Test
	public void ownedPurchaseIsConsumedAndDepositedAtStart() throws Exception {
		InAppBillingService.setPaid(true);
		// The store took the payment, but the app stopped before it heard.
		InAppBillingService.checkout(buy("gem"));
		// The start-up purchase check finds the owned purchase, then consumes and deposits it
		// without purchase being called again.
		Ui.start();
		Ui.pumpUntil(() -> !sent("onPurchaseDeposited").isEmpty());
		assertEquals("gem", new JSONObject(sent("onPurchaseDeposited").get(0)).getString("product_id"));
		assertTrue(InAppBillingService.getPurchases().getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}
}

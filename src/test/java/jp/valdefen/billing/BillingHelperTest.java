/*
 * Tests BillingHelper directly against the in-memory billing service: buying while unpaid,
 * cancelling, and a paid purchase through ownership, query and consume. launchPurchaseFlow reports
 * through purchaseListener into the result and purchase references. query and consume start
 * asynchronous calls whose listeners answer on the main looper, and await pumps it until their
 * reference is set.
 */
package jp.valdefen.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
	private Activity activity;
	private BillingHelper helper;
	/**
	 * Written both by the purchase listener and by query, so each overwrites the other's last
	 * result.
	 */
	private final AtomicReference<BillingResult> result = new AtomicReference<BillingResult>();
	private final AtomicReference<Purchase> purchase = new AtomicReference<Purchase>();
	private final OnPurchaseFinishedListener purchaseListener = new OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult r, Purchase p) {
			result.set(r);
			purchase.set(p);
		}
	};

	@Before
	public void setUp() {
		// Reset before the helper is created: unpaid, nothing owned, no queued consume failures.
		InAppBillingService.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		helper = new BillingHelper(activity);
	}

	@Test
	public void unpaidBuyFailsAtOnce() {
		helper.launchPurchaseFlow(activity, "gem100", 7, purchaseListener, "payload");
		assertTrue(result.get().isFailure());
		// The failure must not be -1005, the code a user's cancel gets.
		assertNotEquals(-1005, result.get().response);
		// The failure is reported at once, without the purchase screen ever being started.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void cancelAnswersMinus1005() {
		InAppBillingService.setPaid(true);
		helper.launchPurchaseFlow(activity, "gem100", 7, purchaseListener, "payload");
		// Returns true because 7 matches the request code given to launchPurchaseFlow; a cancel
		// needs no data.
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_CANCELED, null));
		assertEquals(-1005, result.get().response);
	}

	@Test
	public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
		InAppBillingService.setPaid(true);
		helper.launchPurchaseFlow(activity, "gem100", 7, purchaseListener, "payload-1");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		Intent data = InAppBillingService.checkout(started.intent);

		// Request code 8 was not the launch's, so the result is not handled.
		assertFalse(helper.handleActivityResult(8, Activity.RESULT_OK, data));
		assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, data));
		assertTrue(result.get().isSuccess());
		Purchase bought = purchase.get();
		assertEquals("gem100", bought.getSku());
		assertEquals("payload-1", bought.getDeveloperPayload());

		// The query lists the bought purchase under the same token.
		assertEquals(bought.getToken(), query().get(0).getToken());
		assertEquals(0, consume(bought).response);
		assertTrue(query().isEmpty());
		// Consuming it again gives ITEM_NOT_OWNED (8), since the first consume removed it.
		assertEquals(8, consume(bought).response);
	}

	private List<Purchase> query() {
		final AtomicReference<Inventory> inventory = new AtomicReference<Inventory>();
		helper.queryInventoryAsync(null, new QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(BillingResult r, Inventory i) {
				result.set(r);
				inventory.set(i);
			}
		});
		// Fails the test if no inventory arrives in time.
		await(inventory);
		assertTrue(result.get().isSuccess());
		return inventory.get().getAllPurchases();
	}

	private BillingResult consume(Purchase p) {
		final AtomicReference<BillingResult> consumed = new AtomicReference<BillingResult>();
		helper.consumeAsync(p, new OnConsumeFinishedListener() {
			@Override
			public void onConsumeFinished(Purchase p, BillingResult r) {
				consumed.set(r);
			}
		});
		await(consumed);
		return consumed.get();
	}

	/** Pumps the main looper until the background call has answered there. */
	private static void await(AtomicReference<?> answer) {
		// At most 500 rounds of 2 ms sleeps plus looper work; an interrupt is turned into an
		// AssertionError.
		for (int i = 0; i < 500 && answer.get() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Fails when the background call never answered.
		assertTrue(answer.get() != null);
	}
}

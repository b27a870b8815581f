/*
 * Walks through the ad SDK and the offer wall as a caller would, against the local server:
 * initialize with an app key, load, show and close an interstitial for spot "top", then initialize
 * the offer wall and open its activity. After each asynchronous step pumpUntil idles the main
 * looper and sleeps until a condition holds, so background replies get delivered. The events list
 * records the listener's callbacks. Results are printed, not asserted.
 */
package jp.valdefen.bgirl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvenor.ads.AdSpot;
import com.cyvenor.ads.AdSpotListener;
import com.cyvenor.ads.offerwall.AdSpotOfferwallReceiver;
import com.cyvenor.ads.offerwall.Const;
import com.cyvenor.ads.offerwall.Factory;
import com.cyvenor.ads.offerwall.Offer;
import com.cyvenor.ads.offerwall.WallActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import localserver.AdServer;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad SDK and the offer wall as a caller uses them: `mvn -q test -Dtest=Example`. */
@RunWith(RobolectricTestRunner.class)
public class Example {
	private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds; it returns whether or not done held, so a
		// timeout shows only in the printed output.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void example() throws Exception {
		LocalServer.start();
		// The ad server stand-in holds one ad for the spot "top".
		AdServer.setSpot("top", "[{\"ad_type\":1,\"code\":\"a1\",\"conversion_action\":2,\"detect_via\":2,\"creative_id\":1,"
				+ "\"image_url\":\"http://127.0.0.1/a1.png\",\"detect_value\":\"com.example.game\"}]", "{}");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The SDK is initialized with the activity before any AdSpot is created.
		com.cyvenor.common.Cyvenor.initialize(activity, "my-app-key");
		// A CopyOnWriteArrayList, since callbacks may be added while pumpUntil reads its size.
		final List<String> events = new CopyOnWriteArrayList<String>();
		AdSpot.Interstitial interstitial = new AdSpot.Interstitial(activity, "top", new AdSpotListener() {
			public void onShow() { events.add("onShow"); }
			public void onShowNotPossible(int cause) { events.add("onShowNotPossible " + cause); }
			public void onDismiss(int cause) { events.add("onDismiss " + cause); }
		});
		interstitial.load();
		// Shows only after the load from the local server has finished.
		pumpUntil(interstitial::isLoaded);
		interstitial.show(activity);
		// One event is expected after show, either onShow or onShowNotPossible, and a second after
		// close.
		pumpUntil(() -> events.size() == 1);
		interstitial.close();
		pumpUntil(() -> events.size() == 2);
		System.out.println("interstitial: " + events);

		Factory.initialize(activity, new AdSpotOfferwallReceiver() {
			// Both receiver callbacks return true; retrieve only prints the status.
			public boolean retrieve(int status, Offer offer) { System.out.println("reward " + status); return true; }
			public boolean finalizeOnError(Offer offer) { return true; }
		}, "my-media-id", Const.SDK_MODE_PRODUCTION);
		pumpUntil(Factory::isInitializationFinished);
		System.out.println("offer wall initialized: " + Factory.isInitializationFinished());
		Factory.launchOfferWall(activity, "user-1", "main");
		// Robolectric records the started offer-wall intent instead of launching it, so the test
		// peeks until one is present and then takes it.
		pumpUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		System.out.println("offer wall opened: " + wall.getComponent().getShortClassName());
		// Builds WallActivity from the recorded intent; the lookup by id 1 relies on its WebView
		// carrying that id.
		WallActivity screen = Robolectric.buildActivity(WallActivity.class, wall).setup().get();
		System.out.println("offer list page: " + shadowOf((android.webkit.WebView) screen.findViewById(1)).getLastLoadedUrl());
	}
}

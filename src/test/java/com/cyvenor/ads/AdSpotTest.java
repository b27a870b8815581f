/*
 * Robolectric tests that drive interstitial, icon and banner ad spots against a local ad server.
 * Each test sets its spots, config and errors through AdServer, then checks listener events,
 * window attachment, visibility, refresh timers and what the server records. setUp restarts and
 * resets the server and initializes Cyvenor on a fresh activity, so each test starts with no spots
 * defined. Because loading runs off the main thread, the helpers poll with waitFor, which pumps
 * the main looper between sleeps.
 */
package com.cyvenor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvenor.common.Cyvenor;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.valdefen.bgirl.R;
import localserver.AdServer;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSpotTest {
	private Activity activity;
	/**
	 * A thread-safe list, so the polling loops can read it while the callbacks add to it. Each
	 * entry is "show", "not possible <cause>" or "dismiss <cause>", the strings the tests compare
	 * against.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final AdSpotListener listener = new AdSpotListener() {
		public void onShow() { events.add("show"); }
		public void onShowNotPossible(int cause) { events.add("not possible " + cause); }
		public void onDismiss(int cause) { events.add("dismiss " + cause); }
	};

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		AdServer.reset();
		// Set before Cyvenor.initialize, so it is part of the config that initialization loads.
		AdServer.setConfig("ads.notif.sleep", "1");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Cyvenor.initialize(activity, "app1");
	}

	/** An ad as the server lists it; action 2 wants the package absent, 1 present. */
	private static String ad(String code, int action, String pkg, int isDefault) {
		return "{\"ad_type\":1,\"code\":\"" + code + "\",\"conversion_action\":" + action + ",\"detect_via\":2,\"creative_id\":7,"
				+ "\"image_url\":\"http://img/" + code + ".png\",\"detect_value\":\"" + pkg + "\",\"default\":" + isDefault + "}";
	}

	private static void spot(String code, String settings, String... ads) throws Exception {
		// The ads become a JSON array, and settings is passed as raw JSON text such as
		// {"refresh_rate":1}.
		AdServer.setSpot(code, "[" + String.join(",", ads) + "]", settings);
	}

	/** Pumps the main looper until the condition holds, for at most 5 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of a looper idle plus a 10 ms sleep; the final assertion fails the
		// test if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The window manager shows the view's window, and the newest ad page renders. */
	private static void render(BaseAdView spot) throws InterruptedException {
		waitFor(() -> spot.getChildCount() > 0 && spot.isAttachedToWindow());
		// Marks the app window visible and lays the spot out again. Then the newest page's WebView
		// gets a bottom of 100, and its new-picture callback is fired directly.
		spot.getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
		spot.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AdWebView page = (AdWebView) spot.getChildAt(0);
		WebView web = (WebView) page.getChildAt(0);
		web.setBottom(100);
		new AdPictureListener(page).onNewPicture(web, null);
	}

	/** Shows the interstitial as soon as it says it is loaded. */
	private AdSpot.Interstitial shownInterstitial() throws Exception {
		spot("inter", "{}", ad("i1", 2, "com.example.absent", 0));
		AdSpot.Interstitial interstitial = new AdSpot.Interstitial(activity, "inter", listener);
		interstitial.load();
		waitFor(interstitial::isLoaded);
		interstitial.show(activity);
		// the show task looks at the spot before the main looper runs again
		for (int i = 0; i < 500 && !(interstitial.shown && interstitial.loadThread.getState() == Thread.State.WAITING); i++) {
			Thread.sleep(10);
		}
		waitFor(() -> !events.isEmpty());
		// This is an exact match. Each caller clears events first, so a second show or an earlier
		// refusal would fail here.
		assertEquals("[show]", events.toString());
		return interstitial;
	}

	private AdSpot.Icon renderedIcon(String code) throws Exception {
		AdSpot.Icon icon = new AdSpot.Icon(activity, code);
		icon.show(activity);
		waitFor(() -> icon.spot != null);
		render(icon.spot);
		return icon;
	}

	@Test
	public void interstitialLoadsAndShows() throws Exception {
		AdSpot.Interstitial interstitial = shownInterstitial();
		render(interstitial.spot);
		assertEquals(View.VISIBLE, interstitial.spot.getVisibility());
		assertEquals("i1", interstitial.spot.adView.ads.get(0).getCode());
	}

	@Test
	public void backKeyOutsideClickAndCloseDismiss() throws Exception {
		AdSpot.Interstitial back = shownInterstitial();
		// The back key gives dismiss cause 0, a click on the ad view gives cause 2, and close()
		// gives cause 4. Events are cleared before each new interstitial because shownInterstitial
		// expects exactly [show].
		back.spot.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> events.contains("dismiss 0"));
		assertFalse(back.spot.isAttachedToWindow());
		events.clear();
		shownInterstitial().spot.adView.performClick();
		waitFor(() -> events.contains("dismiss 2"));
		events.clear();
		AdSpot.Interstitial closed = shownInterstitial();
		closed.close();
		waitFor(() -> events.contains("dismiss 4") && !closed.spot.isAttachedToWindow());
	}

	@Test
	public void showBeforeLoadEndsIsNotPossible() throws Exception {
		spot("inter", "{}", ad("i1", 2, "com.example.absent", 0));
		AdSpot.Interstitial interstitial = new AdSpot.Interstitial(activity, "inter", listener);
		interstitial.load();
		// When show is called before loading has finished, it is refused with cause 3. The same
		// object can still be shown once isLoaded is true.
		interstitial.show(activity);
		waitFor(() -> events.contains("not possible 3"));
		waitFor(interstitial::isLoaded);
		interstitial.show(activity);
		waitFor(() -> events.contains("show"));
	}

	@Test
	public void spotWithoutAdsGivesFetchCause() throws Exception {
		// No spot named unknown is set after the reset, so the list comes back without ads. Load
		// still finishes, show is refused with cause 2, and exactly one list request is made.
		AdSpot.Interstitial interstitial = new AdSpot.Interstitial(activity, "unknown", listener);
		interstitial.load();
		waitFor(interstitial::isLoaded);
		interstitial.show(activity);
		waitFor(() -> events.contains("not possible 2"));
		assertEquals(1, AdServer.listRequests("unknown"));
	}

	@Test
	public void iconsShowAndHide() throws Exception {
		spot("icons", "{}", ad("c1", 2, "com.example.absent", 0));
		AdSpot.Icon icon = renderedIcon("icons");
		assertEquals(View.VISIBLE, icon.spot.getVisibility());
		assertEquals("c1", icon.spot.adView.ads.get(0).getCode());
		icon.hide();
		waitFor(() -> !icon.spot.isAttachedToWindow());
		assertEquals(View.GONE, icon.spot.getVisibility());
		// a link that no installed app opens
		shadowOf(activity.getApplication()).checkActivities(true);
		// With activity checking on, an intent that no activity matches cannot start. The client
		// is still expected to take such a URL over and return true.
		WebView web = (WebView) icon.spot.adView.getChildAt(0);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler://ad"));
	}

	@Test
	public void bannerFromLayoutShowsAndHides() throws Exception {
		spot("banner", "{}", ad("b1", 2, "com.example.absent", 0));
		// The layout's first child is a BannerBase that creates its spot by itself. The test waits
		// until that spot exists and has the banner as its parent.
		ViewGroup layout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.ad_banner, null);
		activity.setContentView(layout);
		AdSpot.BannerBase banner = (AdSpot.BannerBase) layout.getChildAt(0);
		waitFor(() -> banner.spot != null && banner.spot.getParent() == banner);
		assertEquals(4, banner.spot.spotType);
		render(banner.spot);
		assertEquals(View.VISIBLE, banner.spot.getVisibility());
		assertEquals("b1", banner.spot.adView.ads.get(0).getCode());
		banner.hide();
		waitFor(() -> banner.spot.getVisibility() == View.GONE);
		// Built directly with null as its second argument, a banner creates no spot.
		assertNull(new AdSpot.BannerBase(activity, null).spot);
	}

	@Test
	public void refreshesAtRateAndStopsOnStopOrNoRetry() throws Exception {
		spot("stop", "{\"refresh_rate\":1}", ad("s1", 2, "com.example.absent", 0));
		spot("noretry", "{\"refresh_rate\":1}", ad("n1", 2, "com.example.absent", 0));
		AdSpot.Icon stopped = renderedIcon("stop");
		AdSpot.Icon refused = renderedIcon("noretry");
		// With refresh rate 1, a second list request for stop shows that one refresh ran before
		// the settings change.
		waitFor(() -> AdServer.listRequests("stop") == 2);
		// From here on, stop's answer carries stop:1, and noretry's list fails with 503 and the
		// flag true; each spot must hide and drop its refresh timer. stop ends with exactly 3
		// requests: the first load, one refresh, and the one that returned stop.
		spot("stop", "{\"refresh_rate\":1,\"stop\":1}", ad("s1", 2, "com.example.absent", 0));
		AdServer.setError("noretry", "503", true, "closed");
		waitFor(() -> stopped.spot.getVisibility() == View.GONE && refused.spot.getVisibility() == View.GONE);
		assertEquals(3, AdServer.listRequests("stop"));
		assertNull(stopped.spot.refreshTimer);
		assertNull(refused.spot.refreshTimer);
	}

	@Test
	public void impressionsReachTheServer() throws Exception {
		spot("icons", "{}", ad("c1", 2, "com.example.absent", 0));
		AdSpot.Icon icon = renderedIcon("icons");
		// Rendering an icon sends one impression. Its spot_code, ad code and impression_id must
		// match the spot and the shown ad item.
		waitFor(() -> AdServer.impressions().size() == 1);
		JSONObject impression = AdServer.impressions().get(0);
		assertEquals("icons", impression.getString("spot_code"));
		assertEquals("c1", impression.getJSONArray("ads").getJSONObject(0).getString("code"));
		assertEquals(icon.spot.adView.ads.get(0).toJSON().getString("impression_id"), impression.getString("impression_id"));
	}

	@Test
	public void clickedAdIsReportedOnceWhenInstalled() throws Exception {
		spot("icons", "{}", ad("c1", 2, "com.example.game", 0));
		AdSpot.Icon icon = renderedIcon("icons");
		waitFor(() -> AdServer.impressions().size() == 1);
		// The same ad is tapped twice. The final installs list [c1] and the impression count of 1
		// show that the second tap adds neither an install nor an impression.
		icon.spot.onAdClick("c1");
		icon.spot.onAdClick("c1");
		// every tap has reached the store before the package arrives
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof AddNotificationThread) {
				thread.join(5000);
			}
		}
		// The pending install notification stays in notifs.list of the mADS preferences until the
		// package appears. After the install is reported, the list empties to [].
		waitFor(() -> activity.getSharedPreferences("mADS", 0).getString("notifs.list", "").contains("com.example.game"));
		assertTrue(AdServer.installs().isEmpty());
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		shadowOf(activity.getPackageManager()).installPackage(game);
		waitFor(() -> AdServer.installs().size() == 1);
		waitFor(() -> activity.getSharedPreferences("mADS", 0).getString("notifs.list", "").equals("[]"));
		assertEquals("[c1]", AdServer.installs().toString());
		assertEquals(1, AdServer.impressions().size());
	}

	@Test
	public void offerwallBootstrapComesFromConfig() throws Exception {
		// The bootstrap URL is the cyvenor.server system property followed by /offerwall/settings.
		assertEquals(System.getProperty("cyvenor.server") + "/offerwall/settings", OfferwallBootstrap.loadBootstrap());
	}

	/** Installed packages decide which ads show; defaults fill in only when none qualifies. */
	@Test
	public void adsFollowInstallStateAndSlotsBeyondThemHide() throws Exception {
		PackageInfo owned = new PackageInfo();
		owned.packageName = "com.example.owned";
		shadowOf(activity.getPackageManager()).installPackage(owned);
		// With com.example.owned installed, a (which wants it absent) is dropped, while b, c and d
		// qualify. count 3 keeps b, c, d in that order.
		spot("table", "{}", ad("a", 2, "com.example.owned", 0), ad("b", 1, "com.example.owned", 0),
				ad("c", 2, "com.example.absent", 0), ad("d", 2, "com.example.absent2", 0));
		// x and y both want owned absent, so neither qualifies. y, the only default, fills the
		// slot and is flagged isFillEmpty.
		spot("fallback", "{}", ad("x", 2, "com.example.owned", 0), ad("y", 2, "com.example.owned", 1));
		IconOptions options = new IconOptions();
		options.count = 3;
		BaseAdView table = build("table", options);
		BaseAdView fallback = build("fallback", new IconOptions());
		waitFor(() -> table.getChildCount() > 0 && fallback.getChildCount() > 0);
		List<AdItem> ads = ((AdWebView) table.getChildAt(0)).ads;
		assertEquals(3, ads.size());
		assertEquals("b", ads.get(0).getCode());
		assertEquals("d", ads.get(2).getCode());
		AdItem fill = ((AdWebView) fallback.getChildAt(0)).ads.get(0);
		assertEquals("y", fill.getCode());
		assertTrue(fill.isFillEmpty());
		// With one ad, slot 1 gets b's code, its image URL and an empty style. Slot 2, beyond the
		// list, gets display: none;, and {table_size} becomes 57px.
		String page = table.fillTemplate("{code_ad_1}|{url_ad_1}|{style_ad_1}|{style_ad_2}|{table_size}", ads.subList(0, 1));
		assertEquals("b|http://img/b.png||display: none;|57px", page);
	}

	private BaseAdView build(String code, IconOptions options) throws Exception {
		BaseAdView[] built = new BaseAdView[1];
		// createSpotView runs on its own thread while waitFor pumps the main looper. The
		// one-element array carries the result out of the lambda.
		Thread thread = new Thread(() -> built[0] = AdSpot.getManager().createSpotView(activity, code, 1, null, options, true));
		thread.start();
		waitFor(() -> !thread.isAlive());
		return built[0];
	}
}

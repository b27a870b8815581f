/*
 * Robolectric tests of the offerwall flow against a local offerwall server. Initialization fetches
 * settings, and tapping an offer through the JSController bridge records it in a queue and opens
 * its store page. Once the package appears, the offer is confirmed, reported and rewarded through
 * the receiver, or it ends in finalizeOnError with an error line. setUp resets static state so
 * that each test starts as a new process, with one campaign c1 for com.example.puzzle. The helpers
 * pump the main looper until a condition holds and take started activities from Robolectric's
 * queue.
 */
package com.cyvenor.ads.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import localserver.OfferwallServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class OfferwallTest {
    static final String MEDIA = "media1";
    static final String PKG = "com.example.puzzle";
    static final String OTHER = "com.example.other";

    String base;
    Activity activity;
    WebView webView;
    JSController js;
    final List<Integer> rewards = new CopyOnWriteArrayList<>();
    final List<Offer> failed = new CopyOnWriteArrayList<>();
    /**
     * Records every reward status and every failed offer. Both methods return true, because
     * List.add on these lists always does.
     */
    final AdSpotOfferwallReceiver receiver = new AdSpotOfferwallReceiver() {
        public boolean retrieve(int status, Offer offer) {
            return rewards.add(status);
        }

        public boolean finalizeOnError(Offer offer) {
            return failed.add(offer);
        }
    };

    @Before
    public void setUp() throws Exception {
        base = LocalServer.start();
        OfferwallServer.reset();
        OfferwallServer.setCampaign("c1", "Puzzle", PKG, 50, 100);
        // A new process: nothing initialized, no loop running, settings not fetched yet.
        Factory.initialized = false;
        HistoryStore.running = false;
        SettingsLoader.setExpireTime(0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webView = new WebView(activity);
        // A bridge on a standalone WebView, used to tap offers and read the queue and errors
        // without opening the wall.
        js = new JSController(activity, webView);
    }

    void init(AdSpotOfferwallReceiver r) {
        Factory.initialize(activity, r, MEDIA, Const.SDK_MODE_PRODUCTION);
        await(Factory::isInitializationFinished);
    }

    /** Pumps the main looper until done holds, 10 s at most. */
    static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // Fails the test once 500 rounds have passed without the condition.
            assertTrue(i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                TimeUnit.MILLISECONDS.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    Intent started() {
        // Removes and returns the next started intent, or null if none is left, so each intent is
        // seen only once.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that the check consumed, instead of
        // losing it.
        await(() -> (started[0] = started()) != null);
        return started[0];
    }

    /** Taps an offer as the list page does, and waits for its store page to open. */
    Intent tap(String campaign, String pkg, int sdkFlag) {
        js.jumpMarket("Puzzle", campaign, MEDIA, pkg, "market://details?id=" + pkg, sdkFlag, "user1", "scn1", true, "");
        return awaitStarted();
    }

    void install(String pkg) {
        // Makes the package visible to the package manager as installed.
        shadowOf(activity.getPackageManager()).addPackage(pkg);
    }

    WallActivity openWall() {
        init(receiver);
        Factory.launchOfferWall(activity, "user1", "scn1");
        Intent intent = awaitStarted();
        assertEquals(WallActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallActivity.class, intent).setup().get();
    }

    // Jobs

    @Test
    public void initializeFetchesTheSettingsAndFinishes() throws Exception {
        OfferwallServer.setSetting("web_view_time_out", "1234");
        init(receiver);
        // Both values come from the server's settings: the timeout as set above, and the report
        // URL on the local server's base.
        assertEquals(1234, SettingsLoader.getLong(Const.webViewTimeOut));
        assertEquals(base + "/offerwall/report_install", SettingsLoader.getUrl(Const.reportInstall));
    }

    @Test
    public void launchOfferWallOpensTheListPage() {
        WallActivity wall = openWall();
        // The wall's WebView has id 1. Its list URL carries the cuid, scn, env, said and sdkv
        // parameters.
        String url = shadowOf((WebView) wall.findViewById(1)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(base + "/offerwall/list?cuid=user1&scn=scn1&env="));
        assertTrue(url, url.contains("&said=media1&") && url.contains("&sdkv=3.0.2&"));
        // the page moves on through the bridge, whose calls come on another thread
        List<Boolean> onMainThread = new CopyOnWriteArrayList<>();
        // Records, for each loadUrl call, whether it ran on the main looper. movePage is then
        // called from a separate thread, yet the single load must still run on the main thread,
        // with env appended to the URL.
        WebView page = new WebView(activity) {
            public void loadUrl(String url) {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
                super.loadUrl(url);
            }
        };
        Thread bridge = new Thread(() -> new JSController(activity, page).movePage(base + "/offerwall/list"));
        bridge.start();
        await(() -> !bridge.isAlive() && !onMainThread.isEmpty());
        assertEquals("[true]", onMainThread.toString());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base + "/offerwall/list?env="));
    }

    @Test
    public void wallMenuAndBackKeyWork() {
        WallActivity wall = openWall();
        ShadowWebView web = shadowOf((WebView) wall.findViewById(1));
        tap("c1", PKG, 0);
        install(PKG);
        // Menu.FIRST confirms the tapped and installed offer, which leads to a reward, and FIRST+1
        // reloads once. FIRST+2 and the back key each go back, giving 2 goBack calls without
        // finishing, and FIRST+3 finishes the wall.
        shadowOf(wall).clickMenuItem(Menu.FIRST);
        await(() -> rewards.size() == 1);
        int reloads = web.getReloadInvocations();
        shadowOf(wall).clickMenuItem(Menu.FIRST + 1);
        assertEquals(reloads + 1, web.getReloadInvocations());
        web.setCanGoBack(true);
        shadowOf(wall).clickMenuItem(Menu.FIRST + 2);
        wall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(wall.isFinishing());
        shadowOf(wall).clickMenuItem(Menu.FIRST + 3);
        assertTrue(wall.isFinishing());
    }

    @Test
    public void withoutNetworkItShowsItsToastAndOpensNothing() throws Exception {
        init(receiver);
        // With no active network, the tap shows a toast, starts nothing and records no offer, so
        // the queue stays [].
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Factory.launchOfferWall(activity, "user1", "scn1");
        js.jumpMarket("Puzzle", "c1", MEDIA, PKG, "market://details?id=" + PKG, 0, "user1", "scn1", true, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Can not be used without network", ShadowToast.getTextOfLatestToast());
        assertNull(started());
        assertEquals("[]", js.getQueueUsingJSON());
    }

    @Test
    public void jumpMarketRecordsTheOfferAndOpensItsAddress() throws Exception {
        init(receiver);
        Intent opened = tap("c1", PKG, 0);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=" + PKG, opened.getDataString());
        tap("c1", OTHER, 0);
        // Each tap adds an entry. The second is number 2, keeps campaign c1 with its own package,
        // and is still before installing.
        JSONArray queue = new JSONArray(js.getQueueUsingJSON());
        assertEquals(2, queue.length());
        JSONObject second = queue.getJSONObject(1);
        assertEquals(OTHER, second.getString("packageName"));
        assertEquals("c1", second.getString("campaign"));
        assertEquals(2, second.getInt("orderNumber"));
        assertEquals(Offer.STATUS_BEFORE_INSTALLING, second.getInt("offerStatus"));
    }

    @Test
    public void installedOfferIsNotifiedConfirmedAndRetrieved() {
        init(receiver);
        tap("c1", PKG, 0);
        install(PKG);
        // confirmOfferResultAll returns 0 here. The reward arrives later and equals the last
        // number passed to setCampaign. The server records the install under media1 and the reward
        // under user1.
        assertEquals(0, js.confirmOfferResultAll());
        await(() -> rewards.size() == 1);
        assertEquals(100, (int) rewards.get(0));
        assertEquals(MEDIA, OfferwallServer.installedBy(PKG));
        assertEquals("user1", OfferwallServer.reward(PKG).get("cuid"));
        await(() -> js.getQueueUsingJSON().equals("[]"));
        assertTrue(failed.isEmpty());
    }

    @Test
    public void errorAnswersAndTimeLimitEndInFinalizeOnErrorAndAnErrorLine() throws Exception {
        init(receiver);
        // Of the four taps, only the first PKG tap succeeds: OTHER is already installed through
        // media2, and the second PKG tap is a repeat. Those three end in finalizeOnError, with one
        // error line each and three errors on the server, and every entry leaves the queue.
        OfferwallServer.setInstalled(OTHER, "media2");
        tap("c1", OTHER, 0); // report_install: e012-01-007
        tap("c1", OTHER, 1); // advertiser approval, get_reward: e011-01-005
        tap("c1", PKG, 0);
        tap("c1", PKG, 0); // tapped again: e012-01-006
        install(OTHER);
        install(PKG);
        js.confirmOfferResultAll();
        await(() -> failed.size() == 3);
        await(() -> js.getQueueUsingJSON().equals("[]"));
        assertEquals(1, rewards.size());
        assertEquals("c1:scn1: already installed!\nc1:scn1: installed by another media!\nc1:scn1: installed by another media!\n", js.getErrorsText());
        assertEquals(3, OfferwallServer.errors().size());

        // Not installed in time.
        OfferwallServer.setSetting("send_notify_time_limit", "-1");
        // The limit set above is -1, so a new offer is over its limit at once. Expire time 0 makes
        // the settings be fetched again, so that the new limit is picked up.
        SettingsLoader.setExpireTime(0L);
        tap("c1", "com.example.later", 0);
        js.confirmOfferResultAll();
        await(() -> failed.size() == 4);
        await(() -> js.getQueueUsingJSON().equals("[]"));
        assertTrue(js.getErrorsText().startsWith("c1:scn1: error 11:\n"));
        // In the error JSON, index 0 holds this time-limit error with status 11, and index 3 holds
        // the first tap's report_install error.
        JSONArray errors = new JSONArray(js.getErrorUsingJSON());
        assertEquals("11", errors.getJSONObject(0).getString("status"));
        assertEquals("e012-01-007", errors.getJSONObject(3).getString("message"));
    }

    @Test
    public void queueListsPendingOffersWaitingForTheirNextCallAndResetPutsThemBeforeInstalling() throws Exception {
        init(receiver);
        tap("c404", PKG, 0); // the server has no reward for it yet: asks again in an hour
        install(PKG);
        long notified = System.currentTimeMillis();
        js.confirmOfferResultAll();
        // After the install, the offer waits with status 21 and a confirmation time no earlier
        // than the call.
        await(() -> js.getQueueUsingJSON().contains("\"offerStatus\":21"));
        assertTrue(new JSONArray(js.getQueueUsingJSON()).getJSONObject(0).getLong("installConfirmationTime") >= notified);
        // Not asked again before its next call, while a due offer goes on.
        OfferwallServer.setCampaign("c404", "Puzzle", PKG, 50, 100);
        // Defining c404 does not get it rewarded at once. The c1 offer for OTHER is rewarded and
        // leaves the queue, while PKG stays at 21 with no reward on the server.
        tap("c1", OTHER, 0);
        install(OTHER);
        js.confirmOfferResultAll();
        await(() -> rewards.size() == 1);
        await(() -> !js.getQueueUsingJSON().contains(OTHER));
        assertNull(OfferwallServer.reward(PKG));
        assertTrue(js.getQueueUsingJSON().contains("\"offerStatus\":21"));
        // The reset moves the waiting offer to status 11.
        js.resetAllHistoryStatus();
        assertTrue(js.getQueueUsingJSON().contains("\"offerStatus\":11"));
    }

    @Test
    public void shareTwitterKakaoTalkAndBrowserStartTheirIntents() {
        // Each call is checked through the next started intent. Once activity checking is on,
        // KakaoTalk, with no app installed, starts nothing.
        js.share("Subject", "Comment");
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        js.doTapTwitter("", "", "hello", "http://sample.org/apple?ref=kx9&src=wall");
        assertEquals("http://sample.org/apple?ref=kx9&src=wall", started().getData().getQueryParameter("url"));
        js.sendViaKakaoTalk("Subject", "Comment");
        assertEquals("com.kakao.talk", started().getPackage());
        js.showBrowser("http://example.com/");
        assertEquals("http://example.com/", started().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        js.sendViaKakaoTalk("Subject", "Comment"); // not installed
        assertNull(started());
    }

    @Test
    public void startBindsTheBridgeToTheWebViewAndInitializes() {
        JSController.start(activity, webView, MEDIA, Const.SDK_MODE_PRODUCTION);
        // start registers a JSController under JSC_OBJECT_NAME, enables JavaScript and begins
        // initialization.
        assertTrue(shadowOf(webView).getJavascriptInterface(Const.JSC_OBJECT_NAME) instanceof JSController);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        await(Factory::isInitializationFinished);
    }

    // Rules

    @Test
    public void pendingOffersAreConfirmedInTheBackground() {
        // With no receiver and a 10 ms setting, the background loop confirms the installed offer
        // by itself and stops running once it is done.
        OfferwallServer.setSetting("bg_confirming_sleep_millisec", "10");
        init(null);
        tap("c1", PKG, 0);
        install(PKG);
        await(() -> OfferwallServer.reward(PKG) != null);
        await(() -> !HistoryStore.running);
    }

    @Test
    public void pageErrorsAndTimeOutShowTheirMessages() {
        OfferwallServer.setSetting("web_view_time_out", "10");
        init(receiver);
        OfferWebViewClient client = new OfferWebViewClient(activity, webView);
        // 503 gives the maintenance page, and -2, WebViewClient.ERROR_HOST_LOOKUP, gives the
        // network page. After onPageStarted, the 10 ms timeout set above ends in the time-out
        // toast.
        client.onReceivedError(webView, 503, "", "http://x/");
        assertEquals("Our servers are currently under maintenance.", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        client.onReceivedError(webView, -2, "", "http://x/");
        assertEquals("No available network!", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        client.onPageStarted(webView, "http://x/", null);
        assertTrue(client.isLoading());
        await(() -> "Loading time out".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Tests NotificationQueue against an in-process HTTP server on 127.0.0.1. Notifications are stored
 * as JSON in SharedPreferences under a key and sent to their URL. They are kept after a failed
 * send and dropped after a successful or no-retry answer. The server always replies with the
 * answer field, so each test steers the outcome by changing it, and received records every request
 * body.
 */
package com.cyvenor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationQueueTest {

    /** A notification as the queue stores it: all its state is in its JSON. */
    public static final class Note implements Notification {
        JSONObject json;
        boolean sent;
        boolean noRetry;

        public static Note buildFromJSON(JSONObject json) {
            Note n = new Note();
            n.json = json;
            return n;
        }

        public long getTimestamp() { return json.optLong("time"); }
        public String getName() { return json.optString("name"); }
        public String getBody() { return json.toString(); }
        public String getUrl() { return json.optString("url"); }
        public JSONObject toJSON() { return json; }
        public long getValiditySeconds() { return json.optLong("validity"); }
        /**
         * Failed means neither sent nor marked no-retry.
         */
        public boolean isFailed() { return !sent && !noRetry; }
        public void setNoRetry(boolean noRetry) { this.noRetry = noRetry; }
        public boolean isReady(List<Notification> allPending) { return !sent; }
        /**
         * Any call marks the note sent; the JSON argument is ignored.
         */
        public void loadFromJSON(JSONObject json) { sent = true; }
    }

    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /**
     * volatile because the server thread reads it while the test thread changes it between sends.
     */
    private volatile String answer = "{\"status\":\"200\"}";
    private HttpServer server;
    private int port;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0);
        startServer(0);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void startServer(int onPort) throws Exception {
        // Port 0 picks a free port at first. The first test restarts on that same port so that
        // stored URLs still reach it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 0);
        server.createContext("/notif", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] body = answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
    }

    private Note note(String name, long validity, long time) throws Exception {
        return Note.buildFromJSON(new JSONObject().put("name", name).put("url", "http://127.0.0.1:" + port + "/notif")
                .put("validity", validity).put("time", time));
    }

    private NotificationQueue queue(long sleepMillis) {
        List<Class<?>> types = new ArrayList<Class<?>>();
        types.add(Note.class);
        // Notes are stored under the key notifs, and sleepMillis is passed to the queue as given.
        return new NotificationQueue(types, prefs, "notifs", sleepMillis);
    }

    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void addedNotificationIsSentAgainAfterAFailedConnectionThenDropped() throws Exception {
        // The server is down, so the first send cannot connect, yet the note stays stored. After
        // the restart, a resend arrives and the queue empties.
        server.stop(0);
        NotificationQueue queue = queue(100);
        queue.add(note("impression", 0, 0));
        assertEquals(1, queue.load().size());

        startServer(port);
        await(() -> received.size() == 1);
        assertTrue(received.get(0).contains("impression"));
        await(() -> queue.load().isEmpty());
    }

    @Test
    public void sendPendingKeepsOnlyRetryableFailures() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // old is 100 s old with a 10 s validity, and received ends at 1, so only retry is sent.
        // After status 500, only retry is kept.
        prefs.edit().putString("notifs", new JSONArray().put(note("old", 10, now - 100).toJSON())
                .put(note("retry", 0, now).toJSON()).toString()).commit();
        answer = "{\"status\":\"500\"}";
        NotificationQueue.sendPending(queue(60000));

        assertEquals(1, received.size());
        List<Notification> kept = queue(60000).load();
        assertEquals(1, kept.size());
        assertEquals("retry", kept.get(0).getName());

        // A 403 with no_retry true answers a second send of retry, after which nothing is kept.
        answer = "{\"status\":\"403\",\"no_retry\":true}";
        NotificationQueue.sendPending(queue(60000));
        assertEquals(2, received.size());
        assertTrue(queue(60000).load().isEmpty());
    }
}

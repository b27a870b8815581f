/*
 * Runs a one-shot HTTP server on a free local port whose reply carries a Date header one hour
 * ahead. After one request through HttpClient, Clock.now() must be an hour ahead of the system
 * clock.
 */
package com.cyvenor.common;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    @Test
    public void clockFollowsTheServersDate() throws Exception {
        long hour = 3600 * 1000L;
        // HTTP date format in GMT, with US day and month names.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date(System.currentTimeMillis() + hour));
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                try (Socket client = socket.accept()) {
                    // Reads the request once before answering. Connection: close and
                    // Content-Length 2 end the exchange after the body {}.
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nDate: " + date + "\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}").getBytes("UTF-8"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            server.start();
            new HttpClient().get("http://127.0.0.1:" + socket.getLocalPort() + "/", "application/json");
            server.join(5000);
        }
        // Allows an error of 2000 ms around the one-hour offset.
        assertEquals(hour, Clock.now() - System.currentTimeMillis(), 2000);
    }
}

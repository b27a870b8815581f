/*
 * Sends GET or POST requests over HttpURLConnection and reads the whole body whatever the status
 * code. It then tries to parse the body as a JSON object into HttpResponse fields, and passes the
 * server's Date header to Clock.
 */
package com.cyvenor.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain HTTP calls to the SDK's servers. A server that cannot be reached gives StatusException;
 * any HTTP answer, whatever its code, comes back as an HttpResponse.
 */
public final class HttpClient {

    /**
     * Used for both connect and read, so a slow server can hold a call for about 30 s to connect
     * and up to 30 s on each read.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    public static final class HttpResponse {
        public int httpCode;
        /** The body's "status", as text. */
        public String status = "";
        public JSONObject json;
        public boolean noRetry;
        public String message;
        public String body;
    }

    /**
     * Same as get: both send a GET with no body.
     */
    public final HttpResponse request(String url, String contentType) throws StatusException {
        return request(url, null, contentType, "GET");
    }

    public final HttpResponse get(String url, String contentType) throws StatusException {
        return request(url, null, contentType, "GET");
    }

    public final HttpResponse post(String url, String body, String contentType) throws StatusException {
        return request(url, body, contentType, "POST");
    }

    public final HttpResponse request(String url, String body, String contentType, String method) throws StatusException {
        if (url == null) {
            throw new StatusException("No url to request");
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", contentType);
            // With a null body nothing is written, even for POST.
            if (body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            HttpResponse response = new HttpResponse();
            response.httpCode = conn.getResponseCode();
            // Clock must follow the server on every sync.
            long date = conn.getHeaderFieldDate("Date", 0L);
            // getHeaderFieldDate returns the default 0 when the header is missing or cannot be
            // parsed, so Clock is updated only from a real date.
            if (date > 0L) {
                Clock.setServerTime(date);
            }
            // For codes 400 and up, getInputStream would throw, so the error stream is read
            // instead. It can be null, which gives an empty body.
            InputStream in = response.httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            response.body = (in == null) ? "" : readAll(in);
            try {
                response.json = new JSONObject(response.body);
                // Read only when the body parses. Otherwise status stays "", noRetry stays false,
                // and json and message stay null.
                response.status = response.json.optString("status");
                response.noRetry = response.json.optBoolean("no_retry");
                response.message = response.json.optString("message", null);
            } catch (JSONException e) {
                // Not a JSON object: only the body is given.
            }
            SdkLog.debug(HttpClient.class.toString(), method + " " + url + " -> " + response.httpCode);
            return response;
        } catch (IOException e) {
            // A malformed url is also an IOException, so it comes back as StatusException too.
            throw new StatusException("Failed to reach " + url + " : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Collects every chunk before decoding, so a UTF-8 character split across two reads stays
        // whole.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

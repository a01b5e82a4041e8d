/*
 * Checks connectivity and sends form-encoded POST requests through HttpURLConnection. doPost
 * starts a new thread that runs post, then blocks on join until that thread finishes. The reply
 * comes back through a one-element array. post turns every failure into an empty string: a non-200
 * status, an I/O error or a runtime error. Callers therefore cannot tell a failure from an empty
 * body.
 */
package com.talvevan.publiclib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtil {

    private static final int TIMEOUT_MS = 10000;

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null, and a network still connecting is not connected, so both
        // count as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * Posts the form body and returns the reply's body, or "" on any failure. The request runs on
     * its own thread, since callers may be on the UI thread, and this waits for it.
     */
    public static String doPost(final String url, final String body) {
        // A one-element array lets the anonymous Runnable write a result. It starts as "", so a
        // wait cut short before the request finishes returns "".
        final String[] reply = {""};
        Thread request = new Thread(new Runnable() {
            @Override
            public void run() {
                reply[0] = post(url, body);
            }
        });
        request.start();
        try {
            request.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that join cleared so the caller can still see it. The
            // request thread is not stopped and keeps running.
            Thread.currentThread().interrupt();
        }
        return reply[0];
    }

    private static String post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // With 10-second connect and read limits, a silent server makes post fail with an
            // IOException and return "" rather than hold the joined thread.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and reads the status. Anything other than 200,
            // including other 2xx codes, yields "".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[4096];
                // Copies the body in 4096-byte chunks until read returns -1 at the end of the
                // stream, then decodes it all as UTF-8.
                for (int n; (n = in.read(chunk)) != -1; ) {
                    buffer.write(chunk, 0, n);
                }
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return "";
        } finally {
            // Runs on success, on a non-200 return and on failure alike, releasing the connection
            // every time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

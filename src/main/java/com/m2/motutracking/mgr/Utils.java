/*
 * Blocking HTTP GET and POST through one request method, plus thin wrappers over a private
 * SharedPreferences file and a random id. request returns the body as UTF-8 text only for a 2xx
 * answer and logs every other outcome.
 */
package com.m2.motutracking.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * HTTP and storage helpers of the tracking module. The requests answer "" on any failure.
 */
public class Utils {
    private static final String TAG = "M2TrackingUtils";
    private static final String PREFS = "m2_motu_tracking";
    private static final int TIMEOUT_MS = 10000;

    public interface M2Callback {
        void onResult(String result);
    }

    public static String sendGet(String url) {
        // A null body means GET, the default method of HttpURLConnection.
        return request(url, null);
    }

    public static void sendGetOnNewThread(final String url, final M2Callback callback) {
        // Runs the request on a fresh thread, and the callback is invoked there, not on the main
        // thread.
        new Thread(() -> callback.onResult(sendGet(url))).start();
    }

    /** POSTs jsonBody as application/json. */
    public static String sendPost(String url, String jsonBody) {
        // A null body becomes "", so the call is still sent as a POST; passing null on to request
        // would turn it into a GET.
        return request(url, jsonBody == null ? "" : jsonBody);
    }

    private static String request(String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The stream is closed before the response code is read, so the whole body is sent
                // first.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, url + " answered " + code);
                // For codes such as 404 or 500 the error body is not read.
                return "";
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                // Reads 4096-byte chunks until the end of the stream, then decodes all bytes at
                // once, so a multibyte character split across chunks stays whole.
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e);
            // A bad URL, a timeout and an I/O error all give "", the same as an empty 2xx body.
            return "";
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns.
                conn.disconnect();
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Each helper reopens the same named file; Android hands back a cached instance per name.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUUID() {
        // A new random version-4 UUID on each call; nothing is stored.
        return UUID.randomUUID().toString();
    }
}

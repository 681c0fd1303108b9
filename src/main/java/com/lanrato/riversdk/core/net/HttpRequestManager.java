/*
 * request optionally shows a progress dialog, checks connectivity, and runs post on a pooled
 * background thread. post form-encodes the fields, sends them and returns the body text. The
 * result or error text then goes through deliver, which posts to the main looper, closes the
 * dialog and calls exactly one callback method. Every path of request ends in one deliver call, so
 * the dialog is dismissed even when no callback is given.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests to the game server: the fields are POSTed as a form off the main
 * thread, and the answer comes back on the main thread. A JSON answer goes to callbackSuccess;
 * a transport error or any other answer goes to callbackError.
 */
public class HttpRequestManager {
    private static final String TAG = "HttpRequestManager";
    /**
     * Applies to the connect and to each read separately.
     */
    private static final int TIMEOUT_MILLIS = 15000;
    private static final HttpRequestManager INSTANCE = new HttpRequestManager();

    /**
     * A cached pool starts a new thread whenever no idle one is free; threads are named
     * RiverSDK-http and marked daemon.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RiverSDK-http");
        t.setDaemon(true);
        return t;
    });
    /**
     * Bound to the main looper so callbacks and dialog calls in deliver run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HttpRequestManager getInstance() {
        return INSTANCE;
    }

    public void request(Context context, String url, Map<String, String> params,
                        ResponseCallback<JSONObject> callback) {
        request(context, url, params, false, callback);
    }

    /** showLoading puts a progress dialog over the activity until the answer is in. */
    public void request(Context context, final String url, final Map<String, String> params,
                        boolean showLoading, final ResponseCallback<JSONObject> callback) {
        LogHelper.d(TAG, "request url=" + url + " params=" + params);
        // May be null: showLoading gives no dialog for a non-activity context, a finishing
        // activity or a call off the main thread.
        final ProgressDialog loading = showLoading ? showLoading(context) : null;
        if (!NetworkStateManager.getInstance().isConnected()) {
            // With no connection the request is not sent, yet the callback still arrives through
            // the main handler with error "network unavailable".
            deliver(loading, callback, null, "network unavailable");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = post(url, params);
                } catch (Exception e) {
                    LogHelper.w(TAG, "request " + url + " failed: " + e);
                    // The error text is the exception's toString, e.g. "java.io.IOException: HTTP
                    // 500" from post.
                    deliver(loading, callback, null, e.toString());
                    return;
                }
                try {
                    deliver(loading, callback, new JSONObject(body), null);
                } catch (JSONException e) {
                    // Only the first 200 characters of a non-JSON body go into the error text.
                    deliver(loading, callback, null, "not a JSON answer: "
                            + (body.length() > 200 ? body.substring(0, 200) : body));
                }
            }
        });
    }

    private void deliver(final ProgressDialog loading, final ResponseCallback<JSONObject> callback,
                         final JSONObject result, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked because the dialog may be null or already closed.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                // Without a callback the result is dropped once the dialog is closed.
                if (callback == null) {
                    return;
                }
                // A non-null error picks callbackError; otherwise the parsed JSON goes to
                // callbackSuccess.
                if (error != null) {
                    callback.callbackError(error);
                } else {
                    callback.callbackSuccess(result);
                }
            }
        });
    }

    private static ProgressDialog showLoading(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || Looper.myLooper() != Looper.getMainLooper()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        // Not cancelable, so the user can't close it before the answer is in.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key are skipped and a null value is sent as empty, e.g.
                // {a=1, b=null} gives "a=1&b=".
                if (e.getKey() == null) {
                    continue;
                }
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        // The encoded form is all ASCII, so this byte count is the body length declared below.
        byte[] out = form.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length mode streams the body with this length instead of buffering it.
            conn.setFixedLengthStreamingMode(out.length);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(out);
            }
            int status = conn.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null, giving an
            // empty body.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = in == null ? "" : read(in);
            // An error status whose body starts with "{" is returned like a normal answer, so a
            // JSON error reply reaches callbackSuccess. Any other error status throws, e.g. 502
            // with an HTML page gives "HTTP 502".
            if (status >= 400 && !body.trim().startsWith("{")) {
                throw new IOException("HTTP " + status);
            }
            return body;
        } finally {
            // Runs on success and on every throw.
            conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // Closes the stream passed in once the body is read.
        try (InputStream is = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end; with a 4096-byte buffer it never returns 0, so the loop
            // stops only there.
            while ((n = is.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            // The whole body is decoded as UTF-8 whatever charset the server names.
            return buf.toString("UTF-8");
        }
    }
}

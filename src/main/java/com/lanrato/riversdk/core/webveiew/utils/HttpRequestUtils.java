package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback2;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plain HTTP GETs for the web view cache: JSON requests answered off the UI thread, and page /
 * resource downloads.
 */
public class HttpRequestUtils {
    private static final String TAG = "HttpRequestUtils";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * GETs url in the background. {"result":1,...} gives onSuccess(1, data); another result gives
     * onFailure(code, msg); a transport or parse error gives onError(10001, message).
     */
    public static void request(Context context, final String url, final ResultCallback2<JSONObject> callback) {
        EXECUTOR.execute(() -> {
            JSONObject result;
            try {
                result = new JSONObject(new String(download(url), StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogHelper.e(TAG, "request " + url + " error: " + e);
                callback.onError(10001, e.toString());
                return;
            }
            if (result.optInt("result") == 1) {
                JSONObject data = result.optJSONObject("data");
                callback.onSuccess(1, data == null ? new JSONObject() : data);
            } else {
                callback.onFailure(result.optInt("code"), result.optString("msg"));
            }
        });
    }

    /** The body of url; an IOException for a status other than 200. */
    public static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

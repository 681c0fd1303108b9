/*
 * Caches web pages and resources on disk, under the app's cache dir, for the WebView. intercept
 * asks the interceptor registered through setInterceptor whether a url qualifies. It then reads
 * the body from its file, or downloads and writes it first, and wraps it in a response. With no
 * interceptor set, nothing is cached. The preload list is kept both in memory and as entries.json
 * in the same directory, and the interceptor reads it back through getCacheEntryData.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.Md5Encrypt;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.HttpRequestUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The web view cache: keeps the preload list and, on disk, each page or resource the interceptor
 * lets through; the first load fetches and stores it, later loads are served from the disk.
 */
public class WebViewCacheManager {
    private static final String TAG = "WebViewCacheManager";
    private static final String DIR = "sdk_web_cache";
    private static final String ENTRIES = "entries.json";
    private volatile WebViewCacheInterceptor interceptor;
    /**
     * Set by saveCacheEntryData or loaded from disk. While it is null, each getCacheEntryData call
     * tries the file again.
     */
    private volatile CacheEntryData cacheEntryData;

    private WebViewCacheManager() {
    }

    private static class SingletonHolder {
        static final WebViewCacheManager instance = new WebViewCacheManager();
    }

    public static WebViewCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setInterceptor(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public WebViewCacheInterceptor getInterceptor() {
        return interceptor;
    }

    public void saveCacheEntryData(Context context, CacheEntryData data) {
        // Memory is updated before the write, so the list applies in this process even when saving
        // it fails.
        cacheEntryData = data;
        try {
            write(new File(dir(context), ENTRIES), GsonHelper.getGson().toJson(data).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogHelper.e(TAG, "saveCacheEntryData failed: " + e);
        }
    }

    /** The saved preload list, or null when none was saved. */
    public CacheEntryData getCacheEntryData(Context context) {
        if (cacheEntryData == null) {
            File file = new File(dir(context), ENTRIES);
            try {
                if (file.exists()) {
                    cacheEntryData = GsonHelper.getGson().fromJson(
                            new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), CacheEntryData.class);
                }
            } catch (Exception e) {
                LogHelper.e(TAG, "getCacheEntryData failed: " + e);
            }
        }
        return cacheEntryData;
    }

    /** The response for url from the cache (fetched and stored first if new), or null to load it. */
    public WebResourceResponse intercept(String url) {
        // Read once into a local, so a setInterceptor call during this method can't swap the
        // interceptor between the check and the use of its context.
        WebViewCacheInterceptor current = interceptor;
        if (current == null || !current.shouldIntercept(url)) {
            return null;
        }
        // The file is named from the full url, query included, while shouldIntercept ignores the
        // query. So app.js?v=1 and app.js?v=2 both pass the check but are stored as two files.
        File file = new File(dir(current.mContext), Md5Encrypt.md5(url));
        byte[] body;
        try {
            if (file.exists()) {
                body = Files.readAllBytes(file.toPath());
                LogHelper.d(TAG, "served from cache: " + url);
            } else {
                body = HttpRequestUtils.download(url);
                write(file, body);
                LogHelper.d(TAG, "cached: " + url);
            }
        } catch (IOException e) {
            LogHelper.e(TAG, "intercept " + url + " failed: " + e);
            // On a read or download error nothing is written, and null lets the WebView load the
            // url itself.
            return null;
        }
        int query = url.indexOf('?');
        // The type is guessed from the path without the query, so logo.png?v=3 gives image/png. A
        // name with no known extension falls back to text/html.
        String mime = URLConnection.guessContentTypeFromName(query < 0 ? url : url.substring(0, query));
        return new WebResourceResponse(mime == null ? "text/html" : mime, "UTF-8", new ByteArrayInputStream(body));
    }

    private static File dir(Context context) {
        File dir = new File(context.getCacheDir(), DIR);
        dir.mkdirs();
        return dir;
    }

    private static void write(File file, byte[] body) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(body);
        }
    }
}

package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;

import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides which web requests the cache serves: the pages of the html list and the resources of the
 * saved preload list, while interception is on. Subclasses pull the list from the server.
 */
public abstract class WebViewCacheInterceptor {
    protected static final String TAG = "WebViewCacheInterceptor";

    /** What the interceptor works with. */
    public static class Config {
        private final Context context;

        public Config(Context context) {
            this.context = context.getApplicationContext();
        }

        public Context getContext() {
            return context;
        }
    }

    protected final Context mContext;
    private volatile boolean intercept = true;
    private volatile List<String> htmlList = new ArrayList<>();

    /** Made interceptors become the cache manager's. */
    public WebViewCacheInterceptor(Config config) {
        mContext = config.getContext();
        WebViewCacheManager.getInstance().setInterceptor(this);
    }

    /** Pulls the preload list; the callback gets the list once it is in force. */
    public abstract void getStaticResourceList(ResultCallback2<CacheEntryData> callback);

    public void closeIntercept() {
        intercept = false;
    }

    public void setHtmlList(List<String> htmlList) {
        this.htmlList = new ArrayList<>(htmlList);
        intercept = true;
    }

    /** True when url (its query aside) is a listed page or resource and interception is on. */
    public boolean shouldIntercept(String url) {
        if (!intercept || url == null) {
            return false;
        }
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        if (htmlList.contains(path)) {
            return true;
        }
        CacheEntryData data = WebViewCacheManager.getInstance().getCacheEntryData(mContext);
        if (data != null && data.getLists() != null) {
            for (CacheEntry entry : data.getLists()) {
                if (path.equals(entry.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }
}

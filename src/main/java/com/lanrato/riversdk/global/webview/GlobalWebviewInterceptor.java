/*
 * Fetches the list of pages and resources to cache from the server's webview_op/pull endpoint and
 * turns the reply into a CacheEntryData. getStaticResourceList sends the request with the
 * inherited mContext. Errors and failures go straight to the caller, while a success goes through
 * handleSuccessResult. That method parses the JSON and makes each relative html path absolute. If
 * preload is not 1, it turns interception off; otherwise it registers a network-tracking filter
 * over the html and entry URLs, stores the html list and saves the data to the local cache. Both
 * successful paths end with onSuccess and status 1.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.common.utils.JsonFormatter;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.HttpRequestUtils;
import com.lanrato.riversdk.global.config.GlobalServerConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import protection.runtime.keep.annotation.marker.ServiceMarker;

@ServiceMarker
public class GlobalWebviewInterceptor extends WebViewCacheInterceptor {
    public GlobalWebviewInterceptor(Config config) {
        super(config);
    }
    
    /**
     * When Gson throws or returns null, this reports onError with code 0, so the caller gets one
     * callback per reply. data must be non-null because toString is called on it.
     */
    private void handleSuccessResult(Context context, JSONObject data, ResultCallback2<CacheEntryData> callback) {
        Gson gson = GsonHelper.getGson();
        CacheEntryData cacheEntryData;
        
        try {
            cacheEntryData = gson.fromJson(data.toString(), CacheEntryData.class);

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, e.toString());
            return;
        }

        if (cacheEntryData == null) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!");
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + JsonFormatter.format(data));
            callback.onError(0, "unknown error!!");
            return;
        }
    
        List<String> htmlList = cacheEntryData.getHtmls();
        List<String> modifyHtmlList = new ArrayList<>();
        // Each entry is copied to a new list in the same order. Entries that already start with
        // "http" (which includes "https") are kept unchanged.
        for (String html : htmlList) {
            StringBuilder builder = new StringBuilder(html);
            
            //相对路径补上服务器地址前缀
            if(!html.startsWith("http")){
                String baseUrl = GlobalServerConfig.getBaseUrl();
                // The last character of the base URL is dropped before it is prefixed. So if the
                // base ends in a slash and the path begins with one, such as "/a.html", they meet
                // at a single slash.
                builder.insert(0, baseUrl.substring(0, baseUrl.length() - 1));
            }

            LogHelper.d(TAG, "modified html url=" + builder);
            modifyHtmlList.add(builder.toString());
        }
    
        cacheEntryData.setHtmls(modifyHtmlList);
        
    
        // Any preload value other than 1 skips the tracker, the stored html list and the cache
        // save, but still reports success with the rewritten html list.
        if(cacheEntryData.getPreload() != 1){
            //关闭拦截
            closeIntercept();
            LogHelper.i(TAG, "the preload feature is cloesd.");
            callback.onSuccess(1, cacheEntryData);
            return;
        }

        // The filter returns true when any rewritten html URL or any cache entry URL contains the
        // given URL as a substring, so a partial URL such as a bare path also matches.
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String url) {
                if(modifyHtmlList != null){
                    for (String s : modifyHtmlList) {
                        if(s.contains(url)){
                            return true;
                        }
                    }
                }
                
                if(cacheEntryData.getLists() != null){
                    for (CacheEntry entry : cacheEntryData.getLists()) {
                        if(entry.getUrl().contains(url)){
                            return true;
                        }
                    }
                }
                
                return false;
            }
        });
        // Hands the rewritten list to the base interceptor. The data, which already holds the same
        // absolute URLs from setHtmls, is then saved to the local cache before onSuccess fires.
        setHtmlList(modifyHtmlList);

        //本地缓存
        WebViewCacheManager.getInstance().saveCacheEntryData(context, cacheEntryData);
        
        //回调结果
        callback.onSuccess(1, cacheEntryData);
    }
    
    @Override
    public void getStaticResourceList(final ResultCallback2<CacheEntryData> callback) {
    
    
        // The endpoint is appended to GlobalServerConfig's API URL. A success runs
        // handleSuccessResult with the inherited mContext, not with a context given by the caller.
        HttpRequestUtils.request(mContext, GlobalServerConfig.getApiUrl() + "webview_op/pull", new ResultCallback2<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }
    
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFailure(statusCode, errorMsg);
            }
    
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                handleSuccessResult(mContext, data, callback);
            }
        });
    }
}

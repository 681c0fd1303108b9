package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows the server's popups ({"popups":[PopupConfig...]}): those of "enterServer" at once, the
 * others when their game event comes, each once, unless the user hid it for some days.
 */
public abstract class BasePopup {
    protected static final String TAG = "BasePopup";
    private static final String PREFS = "sdk_popup_hidden";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;
    private final List<PopupConfig> pending = new ArrayList<>();
    private volatile PopupConfig current;
    private Context mContext;

    /** Shows the popup's page in a dialog over activity. */
    public abstract void showInActivity(Activity activity, PopupConfig popupConfig);

    /** Loads the popup's page in the shared popup web view; the page asks to be shown when ready. */
    public abstract void loadInWebView(Context context, PopupConfig popupConfig);

    public void showPopup(Activity activity, JSONObject data) {
        JSONArray popups = data == null ? null : data.optJSONArray("popups");
        synchronized (pending) {
            pending.clear();
            for (int i = 0; popups != null && i < popups.length(); i++) {
                pending.add(GsonHelper.getGson().fromJson(popups.optJSONObject(i).toString(), PopupConfig.class));
            }
        }
        onGameEvent(activity, PopupConfig.EVENT_ENTER_SERVER);
    }

    /** Shows the first waiting popup of eventName that the user has not hidden. */
    public void onGameEvent(final Activity activity, String eventName) {
        if (activity == null) {
            return;
        }
        PopupConfig found = null;
        synchronized (pending) {
            for (Iterator<PopupConfig> it = pending.iterator(); it.hasNext() && found == null; ) {
                PopupConfig config = it.next();
                if (config.getPopupEvent().equals(eventName) && !isHidden(activity, config)) {
                    it.remove();
                    found = config;
                }
            }
        }
        if (found == null) {
            return;
        }
        final PopupConfig config = found;
        current = config;
        LogHelper.i(TAG, "show popup " + config.getPopupId() + " for " + eventName);
        activity.runOnUiThread(() -> {
            if (config.getShowType() == PopupConfig.SHOW_PRELOAD) {
                loadInWebView(activity, config);
            } else {
                showInActivity(activity, config);
            }
        });
    }

    protected void showPopupDialog(Activity activity, View content, String url) {
        if (content == null) {
            LogHelper.e(TAG, "no popup view for " + url);
            return;
        }
        WebViewManager.getInstance().showDialog(activity, content);
    }

    /** The preloaded popup page is ready: shows its web view. */
    public void showPopupWindow(final Activity activity, final SDKWebView webView) {
        if (activity != null) {
            activity.runOnUiThread(() -> showPopupDialog(activity, webView, webView.getUrl()));
        }
    }

    /** The popup shown last, as JSON for its page. */
    public String getPopupInfo() {
        PopupConfig config = current;
        return config == null ? "{}" : GsonHelper.getGson().toJson(config);
    }

    /** The page reports a visit (params: JSON object); it is tracked. */
    public void notifyVisit(String params) {
        HashMap<String, Object> values = new HashMap<>();
        try {
            JSONObject object = new JSONObject(params);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, object.opt(key));
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "notifyVisit params not JSON: " + params);
        }
        PopupConfig config = current;
        if (config != null) {
            values.put("popupId", config.getPopupId());
        }
        RiverDataMonitor.getInstance().trackEvent("popup_visit", values);
    }

    /** checked: the popups (comma-separated ids) stay hidden for days; unchecked: they show again. */
    public void hideWithinDays(Context context, boolean checked, int days, String popupIds, String popupEvent) {
        if (context == null || popupIds == null || popupIds.isEmpty()) {
            return;
        }
        LogHelper.i(TAG, "hideWithinDays " + popupIds + " of " + popupEvent + " checked=" + checked);
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : popupIds.split(",")) {
            if (checked) {
                editor.putLong(key.trim(), System.currentTimeMillis() + days * DAY_MS);
            } else {
                editor.remove(key.trim());
            }
        }
        editor.apply();
    }

    /** Sent with the enter-server request: the popups the user hid ("hidePopupIds", comma-separated). */
    public Bundle getPopupParams() {
        Bundle params = new Bundle();
        Context context = mContext != null ? mContext : RiverSDKApplicationProxy.getCurrentActivity();
        if (context != null) {
            StringBuilder ids = new StringBuilder();
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
                if (entry.getValue() instanceof Long && (Long) entry.getValue() > now) {
                    ids.append(ids.length() == 0 ? "" : ",").append(entry.getKey());
                }
            }
            params.putString("hidePopupIds", ids.toString());
        }
        return params;
    }

    private boolean isHidden(Context context, PopupConfig config) {
        Object until = prefs(context).getAll().get(config.getPopupId());
        return until instanceof Long && (Long) until > System.currentTimeMillis();
    }

    private SharedPreferences prefs(Context context) {
        mContext = context.getApplicationContext();
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

/*
 * Every track method builds a map of parameters and passes it to record. record turns the map into
 * a Bundle of strings, queues it and calls flush to hand the queue to Firebase Analytics. flush
 * needs a context: init supplies one, and otherwise the current activity from
 * RiverSDKApplicationProxy is used once one exists, while events stay queued until then. record
 * and init, and so flush, run under the instance lock that guards the queue and context; the
 * copy-on-write interceptor list is read without it.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleInfo;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's tracking events to analytics, unless the remote config switches one off. Events
 * recorded before any context is known wait (the last MAX_EVENTS) and are handed on with the next.
 */
public class RiverDataMonitor {
    private static final String TAG = "RiverDataMonitor";
    /**
     * When the 201st event is queued with no context yet, the oldest is dropped, so at most 200
     * wait.
     */
    private static final int MAX_EVENTS = 200;

    /**
     * One queued event: its name and its parameters already converted to strings.
     */
    private static final class Event {
        final String name;
        final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final RiverDataMonitor instance = new RiverDataMonitor();
    private final LinkedList<Event> unsent = new LinkedList<>();
    private final List<TrackNetworkInterceptor> interceptors = new CopyOnWriteArrayList<>();
    /**
     * Application context; null until init runs or flush finds an activity.
     */
    private Context context;

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        // Sends any events queued before the context was known.
        flush();
    }

    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    /** Whether some interceptor claims the address as one of the tracked pages. */
    public boolean isTrackedUrl(String url) {
        // With no interceptors, or a null address, the answer is false; the first interceptor that
        // matches ends the loop.
        for (TrackNetworkInterceptor interceptor : interceptors) {
            if (url != null && interceptor.intercept(url)) {
                return true;
            }
        }
        return false;
    }

    public void trackEvent(String eventName, Map<String, ?> params) {
        record(eventName, params);
    }

    public void trackEvent(String eventName, String eventKey, Map<String, ?> eventParams) {
        // Copies the caller's map so adding event_key leaves it untouched; an event_key already in
        // eventParams is overwritten.
        Map<String, Object> params = new HashMap<>();
        if (eventParams != null) {
            params.putAll(eventParams);
        }
        params.put("event_key", eventKey);
        record(eventName, params);
    }

    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("event_type", eventType);
        params.put("event_value", eventValue);
        // eventName is the analytics event name; type and value travel as parameters.
        record(eventName, params);
    }

    public void trackSDKRegister(UserType loginType) {
        // The UserType is turned into the tracking short name first, e.g. FACEBOOK_TYPE gives
        // login_type "fb".
        record("sdk_register", loginParams(CallLoginType.get(loginType)));
    }

    public void trackRegisterFailed(int code, String msg) {
        record("register_failed", failure(new HashMap<String, Object>(), code, msg));
    }

    public void trackLoginFailed(UserType loginType, int code, String msg) {
        record("login_failed", failure(loginParams(CallLoginType.get(loginType)), code, msg));
    }

    public void trackLoginFailed(UserType loginType, String step, int code, String msg) {
        Map<String, Object> params = failure(loginParams(CallLoginType.get(loginType)), code, msg);
        params.put("step", step);
        record("login_failed", params);
    }

    public void trackCallLogin(String loginType) {
        // Here the login type is already a short name and is passed through as is.
        record("call_login", loginParams(loginType));
    }

    public void trackLoginCallback(String loginType) {
        record("login_callback", loginParams(loginType));
    }

    public void trackCallBind(String loginType) {
        record("call_bind", loginParams(loginType));
    }

    public void trackBindCallback(String loginType) {
        record("bind_callback", loginParams(loginType));
    }

    public void trackAddServerFailed(RoleInfo roleInfo, int code, String msg) {
        Map<String, Object> params = failure(new HashMap<String, Object>(), code, msg);
        // Without a role only code and msg are sent.
        if (roleInfo != null) {
            params.put("server_id", roleInfo.getServerId());
            params.put("role_id", roleInfo.getRoleId());
        }
        record("add_server_failed", params);
    }

    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel) {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", channel);
        if (purchaseInfo != null) {
            params.put("product_id", purchaseInfo.getProductId());
            params.put("cp_order_id", purchaseInfo.getCpOrderId());
            params.put("server_id", purchaseInfo.getServerId());
            params.put("role_id", purchaseInfo.getRoleId());
        }
        record("concrete_purchase", params);
    }

    public void trackShare(SocialType socialType, String status) {
        Map<String, Object> params = new HashMap<>();
        // A null social type is sent as "unknown".
        params.put("social_type", socialType == null ? "unknown" : socialType.getCode());
        params.put("status", status);
        record("share", params);
    }

    public void trackWebLoadTime(Map<String, ?> loadTime) {
        record("web_load_time", loadTime);
    }

    public void trackViewClick(Object listener, View view) {
        Map<String, Object> params = new HashMap<>();
        // listener and view must be non-null, since their classes are read.
        params.put("listener", listener.getClass().getName());
        String viewName = view.getClass().getSimpleName();
        // A view with an id is named by its resource entry name. When that lookup throws, the
        // simple class name and id are used, e.g. "Button#12".
        if (view.getId() != View.NO_ID) {
            try {
                viewName = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                viewName = viewName + "#" + view.getId();
            }
        }
        params.put("view", viewName);
        record("view_click", params);
    }

    private static Map<String, Object> loginParams(String loginType) {
        Map<String, Object> params = new HashMap<>();
        params.put("login_type", loginType);
        return params;
    }

    /**
     * Adds code and msg to the given map and returns that same map, so callers can add more keys
     * after it.
     */
    private static Map<String, Object> failure(Map<String, Object> params, int code, String msg) {
        params.put("code", code);
        params.put("msg", msg);
        return params;
    }

    private synchronized void record(String name, Map<String, ?> params) {
        // Null or empty names are logged and dropped rather than queued.
        if (TextUtils.isEmpty(name)) {
            LogHelper.w(TAG, "event without a name dropped, params=" + params);
            return;
        }
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are left out; all others become strings, e.g. code 404 becomes
                // "404".
                if (entry.getValue() != null) {
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        LogHelper.d(TAG, "track " + name + " " + bundle);
        unsent.add(new Event(name, bundle));
        // Only one event is added per call, so removing one keeps the size at MAX_EVENTS at most.
        if (unsent.size() > MAX_EVENTS) {
            unsent.removeFirst();
        }
        // Called after each event, so once a context is known the queue empties at once.
        flush();
    }

    private void flush() {
        // Always entered with the lock held by record or init.
        if (context == null) {
            Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
            if (activity == null) {
                return;
            }
            // The found context is kept, so later calls skip the activity lookup.
            context = activity.getApplicationContext();
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        while (!unsent.isEmpty()) {
            // Each event leaves the queue whether or not it is sent; one switched off by remote
            // config is dropped, not kept.
            Event event = unsent.removeFirst();
            if (RemoteConfigManager.getInstance().isEventEnabled(context, event.name)) {
                analytics.logEvent(event.name, event.params);
            }
        }
    }
}

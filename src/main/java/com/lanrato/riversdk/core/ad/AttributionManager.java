package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.SPUtil;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Install attribution: the install's attribution id (afid, made once and kept), the signed request
 * for the install's ad channel data that init is given (see AdChannelManager), and a session
 * event at each resume.
 */
public class AttributionManager {
    private static final String STORAGE = "river_attribution";
    private static final String KEY_AFID = "afid";

    private static final AttributionManager instance = new AttributionManager();
    private Context context;
    private Bundle initBundle;
    private String afid;

    private AttributionManager() {
    }

    public static AttributionManager getInstance() {
        return instance;
    }

    /** initBundle holds the install_info request: gameId, timeStamp, gameCode, sign and its url. */
    public void init(Context context, DataMap sdkConfig, Bundle initBundle) {
        synchronized (this) {
            attach(context);
            this.initBundle = initBundle;
        }
        AdChannelManager.getInstance().onAttributionReady();
    }

    public void initWithContext(Activity activity) {
        if (activity != null) {
            attach(activity);
        }
    }

    public void initWithApplication(Application application) {
        if (application != null) {
            attach(application);
        }
    }

    public void onResume(Context context) {
        attach(context);
        Map<String, Object> params = new HashMap<>();
        params.put("afid", getAfid());
        RiverDataMonitor.getInstance().trackEvent("ad_session", params);
    }

    /** The install's attribution id, or "" before any context is known. */
    public synchronized String getAfid() {
        return afid == null ? "" : afid;
    }

    synchronized Context getContext() {
        return context;
    }

    synchronized Bundle getInitBundle() {
        return initBundle;
    }

    private synchronized void attach(Context context) {
        this.context = context.getApplicationContext();
        if (afid == null) {
            afid = SPUtil.getString(this.context, STORAGE, KEY_AFID, "");
            if (afid.isEmpty()) {
                afid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
                SPUtil.putString(this.context, STORAGE, KEY_AFID, afid);
            }
        }
    }
}

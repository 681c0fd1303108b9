/*
 * Sends one "sdk_init" event through RiverDataMonitor, carrying only the app's package name.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

import java.util.HashMap;

/** Records the SDK start with the SDK's own event tracking. */
public class InitAnalyticsTask extends NamedTask {
    public static final String NAME = "AnalyticsInitTask";

    private final Context context;

    public InitAnalyticsTask(Context context, GlobalSDKApi api) {
        super(NAME);
        this.context = context;
    }

    @Override
    public void execute() {
        // The event data is a fresh map with the single key packageName. For example, an app whose
        // package is "a.b" sends {packageName=a.b}.
        HashMap<String, Object> data = new HashMap<>();
        data.put("packageName", context.getPackageName());
        RiverDataMonitor.getInstance().trackEvent("sdk_init", data);
    }
}

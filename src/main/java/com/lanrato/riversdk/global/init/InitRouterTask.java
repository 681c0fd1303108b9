package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

/** Builds the route table, so later lookups of adapters by path find their classes. */
public class InitRouterTask extends NamedTask {
    public static final String NAME = "RiverRouterInit";

    private final Context context;

    public InitRouterTask(Context context, GlobalSDKApi api) {
        super(NAME);
        this.context = context;
    }

    @Override
    public void execute() {
        pur.pur.pur.mzg.a_2.b();
        LogHelper.d(NAME, "routes ready for " + context.getPackageName());
    }
}

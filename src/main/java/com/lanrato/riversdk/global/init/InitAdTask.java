package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.model.GameConfigHolder;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

/** Starts the attribution (ad) SDK with the game's config; the activity work waits for it. */
public class InitAdTask extends NamedTask {
    public static final String NAME = "ADPluginInitTask";

    private final Context context;
    private final GlobalSDKApi api;

    public InitAdTask(Context context, GlobalSDKApi api) {
        super(NAME);
        this.context = context;
        this.api = api;
    }

    @Override
    public void execute() {
        api.initAdSdk(context, GameConfigHolder.getInstance().getSdkConfig());
    }
}

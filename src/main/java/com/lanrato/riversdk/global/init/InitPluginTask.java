package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.helper.LanguageUtils;
import com.lanrato.riversdk.global.helper.PrivacyManager;
import com.lanrato.riversdk.global.union.GlobalApiUnionManager;

/**
 * First init step: applies the SDK language, then sends the SDK init request, whose answer feeds the union's business services
 * and answers the game's init callback.
 */
public class InitPluginTask extends NamedTask {
    public static final String NAME = "RiverPluginInit";

    private final Context context;

    public InitPluginTask(Context context, GlobalSDKApi api) {
        super(NAME);
        this.context = context;
    }

    @Override
    public void execute() {
        LanguageUtils.initLanguage(context);
        GlobalApiUnionManager.getInstance().init(context, PrivacyManager.getInstance().buildInitParams());
    }
}

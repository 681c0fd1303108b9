package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * Sets up remote config: values younger than an hour are reused, and the current ones are
 * fetched and activated.
 */
public class InitRemoteConfigTask extends NamedTask {
    public static final String NAME = "RemoteConfigInitTask";

    public InitRemoteConfigTask(Context context, GlobalSDKApi api) {
        super(NAME);
    }

    @Override
    public void execute() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(
                new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build());
        remoteConfig.fetchAndActivate();
    }
}

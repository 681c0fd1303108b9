package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.lanrato.riversdk.core.scheduler.NamedTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

/** Starts Firebase for the app, so analytics, messaging and remote config can be used. */
public class InitFirebaseTask extends NamedTask {
    public static final String NAME = "FirebaseInitTask";

    private final Context context;

    public InitFirebaseTask(Context context, GlobalSDKApi api) {
        super(NAME);
        this.context = context;
    }

    @Override
    public void execute() {
        FirebaseApp.initializeApp(context);
    }
}

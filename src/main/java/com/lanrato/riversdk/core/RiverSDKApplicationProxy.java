/*
 * Keeps a weak reference to the activity most recently created or resumed, fed by lifecycle
 * callbacks registered on the application. SDK code can reach a front activity this way without
 * keeping it alive. The reference is dropped when that activity is destroyed.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** The SDK's view of the running app: the activity in front. */
public class RiverSDKApplicationProxy {

    private static Application application;
    /**
     * Weak, so a tracked activity can still be garbage-collected; it starts empty, so get answers
     * null before any activity appears.
     */
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /** Called once by the application; from then on the activity in front is tracked. */
    public static synchronized void init(Application app) {
        // A repeat call with the same application returns early, so callbacks are not registered
        // twice for it.
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resume as well as create, so going back to an older activity points the
                // reference at it again.
                setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (RiverSDKApplicationProxy.class) {
                    // Only the tracked activity clears the reference; destroying some other
                    // activity leaves the front one in place.
                    if (currentActivity.get() == activity) {
                        currentActivity = new WeakReference<>(null);
                    }
                }
            }
        });
    }

    private static synchronized void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** The activity last created or resumed and not yet destroyed, or null. */
    public static synchronized Activity getCurrentActivity() {
        return currentActivity.get();
    }
}

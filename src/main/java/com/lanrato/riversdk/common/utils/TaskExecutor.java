package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs SDK work off the caller's thread, on a small pool of background threads. Work that
 * touches views or dialogs goes through runOnUiThread.
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "RiverSDK-task");
        t.setDaemon(true);
        return t;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        pool.execute(guard(task));
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        pool.schedule(guard(task), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private static Runnable guard(final Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                LogHelper.e("TaskExecutor", "task failed: " + e);
            }
        };
    }
}

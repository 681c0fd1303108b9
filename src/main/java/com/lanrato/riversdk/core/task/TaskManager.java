/*
 * Keeps a single TaskScheduler, created when the class loads, that every caller reaches through
 * getInstance().
 */
package com.lanrato.riversdk.core.task;

import com.lanrato.riversdk.core.scheduler.TaskScheduler;

/** Owns the SDK's one task scheduler. */
public class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    /**
     * Shared by all callers, so one start() call releases every task any of them has added so far.
     */
    private final TaskScheduler scheduler = new TaskScheduler();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public TaskScheduler getScheduler() {
        return scheduler;
    }
}

package com.lanrato.riversdk.core.scheduler;

/** A unit of work for the TaskScheduler; other tasks can wait for it by its name. */
public abstract class NamedTask {
    private final String name;
    volatile boolean finished;

    public NamedTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void execute();
}

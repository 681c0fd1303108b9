package com.lanrato.riversdk.core.scheduler;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks on background threads once the tasks they wait for have run. A task added waits
 * until start() is called; it may wait for task objects or for the task last added under a name,
 * which need not be added yet. A task that throws still counts as run.
 */
public class TaskScheduler {
    private static final String TAG = "TaskScheduler";

    private final List<Entry> pending = new ArrayList<>();
    private final Map<String, NamedTask> named = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RiverSDK-init");
        t.setDaemon(true);
        return t;
    });

    public synchronized Entry addTask(NamedTask task) {
        Entry entry = new Entry(task);
        pending.add(entry);
        named.put(task.getName(), task);
        return entry;
    }

    public synchronized NamedTask getTask(String name) {
        return named.get(name);
    }

    /** Lets every task added so far run as soon as what it waits for has run. */
    public void start() {
        synchronized (this) {
            for (Entry entry : pending) {
                entry.started = true;
            }
        }
        runReady();
    }

    private void runReady() {
        List<NamedTask> ready = new ArrayList<>();
        synchronized (this) {
            for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
                Entry entry = it.next();
                if (entry.started && entry.isReady()) {
                    it.remove();
                    ready.add(entry.task);
                }
            }
        }
        for (final NamedTask task : ready) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "run " + task.getName());
                    try {
                        task.execute();
                    } catch (RuntimeException e) {
                        LogHelper.e(TAG, task.getName() + " failed: " + e);
                    }
                    task.finished = true;
                    runReady();
                }
            });
        }
    }

    /** A task added to the scheduler, with what it waits for. */
    public final class Entry {
        private final NamedTask task;
        private final List<NamedTask> waitsFor = new ArrayList<>();
        private final List<String> waitsForNames = new ArrayList<>();
        private boolean started;

        Entry(NamedTask task) {
            this.task = task;
        }

        public Entry after(NamedTask other) {
            synchronized (TaskScheduler.this) {
                if (other != null) {
                    waitsFor.add(other);
                }
            }
            return this;
        }

        public Entry afterAll(NamedTask[] others) {
            for (NamedTask other : others) {
                after(other);
            }
            return this;
        }

        public Entry afterTaskNamed(String name) {
            synchronized (TaskScheduler.this) {
                waitsForNames.add(name);
            }
            return this;
        }

        public void start() {
            TaskScheduler.this.start();
        }

        private boolean isReady() {
            for (NamedTask other : waitsFor) {
                if (!other.finished) {
                    return false;
                }
            }
            for (String name : waitsForNames) {
                NamedTask other = named.get(name);
                if (other == null || !other.finished) {
                    return false;
                }
            }
            return true;
        }
    }
}

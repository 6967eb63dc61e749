/*
 * Creates a TaskScheduler over an execution pool of POOL_THREADS threads on start and shuts it
 * down on shutdown. The taskScheduler field is both the started flag and what getTaskScheduler
 * hands out, so callers get null before start and after shutdown.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;
import com.dalralin.backup.server.task.scheduler.TaskExecutionPool;
import com.dalralin.backup.server.task.scheduler.TaskScheduler;

/**
 * The task scheduler: its execution pool and the thread that starts the scheduled tasks.
 */
public class TaskSchedulerWrapper implements Wrapper {
    private static final String NAME = "Task Scheduler";
    /** how many tasks run at once */
    public static final int POOL_THREADS = 4;
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final TaskSchedulerWrapper instance = new TaskSchedulerWrapper();
    private TaskScheduler taskScheduler;

    public static TaskSchedulerWrapper getInstance() {
        return instance;
    }

    public TaskScheduler getTaskScheduler() {
        return taskScheduler;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return taskScheduler != null;
    }

    public synchronized void start() throws StartupException {
        if (taskScheduler != null) {
            return;
        }
        taskScheduler = new TaskScheduler(TaskExecutionPool.createPool(POOL_THREADS));
        taskScheduler.start();
    }

    public synchronized void shutdown() throws ShutdownException {
        if (taskScheduler == null) {
            return;
        }
        try {
            taskScheduler.shutdown();
        } catch (InterruptedException e) {
            throw new ShutdownException(e);
        } finally {
            // Cleared even when the shutdown is interrupted, so the wrapper reports stopped and a
            // later start makes a fresh scheduler.
            taskScheduler = null;
        }
    }
}

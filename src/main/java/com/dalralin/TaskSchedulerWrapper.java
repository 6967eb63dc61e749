package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class TaskSchedulerWrapper implements Wrapper {
    private static final TaskSchedulerWrapper instance = new TaskSchedulerWrapper();

    public static TaskSchedulerWrapper getInstance() {
        return instance;
    }

    public com.dalralin.backup.server.task.scheduler.TaskScheduler getTaskScheduler() {
        throw new UnsupportedOperationException();
    }

    public String getName() {
        return "TaskSchedulerWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}

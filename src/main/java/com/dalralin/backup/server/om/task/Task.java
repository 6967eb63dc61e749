package com.dalralin.backup.server.om.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

/**
 * A unit of work that the scheduler runs for a task execution context.
 */
public interface Task {
    void run() throws InterruptedException;

    TaskExecutionContext getTaskExecutionContext();

    boolean scheduleable();
}

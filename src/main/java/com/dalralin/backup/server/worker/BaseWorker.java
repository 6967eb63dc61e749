package com.dalralin.backup.server.worker;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

/**
 * A piece of work done for a task run: the context it works for, and run().
 */
public abstract class BaseWorker {
    protected TaskExecutionContext context;

    public BaseWorker(TaskExecutionContext context) {
        this.context = context;
    }

    public abstract void run() throws WorkerException, InterruptedException;
}

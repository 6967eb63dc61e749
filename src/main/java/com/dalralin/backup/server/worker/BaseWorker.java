package com.dalralin.backup.server.worker;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

/** SHELL (to be written) */
public abstract class BaseWorker {
    protected TaskExecutionContext context;

    public BaseWorker(TaskExecutionContext context) {
        this.context = context;
    }

    public abstract void run() throws WorkerException, InterruptedException;
}

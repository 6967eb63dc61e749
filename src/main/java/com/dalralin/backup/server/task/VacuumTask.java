package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

/** SHELL (to be written) */
public class VacuumTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    public VacuumTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
    }

    public boolean scheduleable() {
        return true;
    }
}

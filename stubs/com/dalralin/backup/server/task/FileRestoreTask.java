/*
 * Stand-in for the CDP agent's restore engine, which restores files from a disk safe, which is not part of this project (see AgentEngineStandIn).
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

public class FileRestoreTask extends AgentEngineStandIn {
    private static final long serialVersionUID = 1L;

    public FileRestoreTask(TaskExecutionContext ctx) {
        super(ctx, "fileRestoreSpec");
    }
}

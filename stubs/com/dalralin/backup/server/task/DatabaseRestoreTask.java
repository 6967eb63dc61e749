/*
 * Stand-in for the CDP agent's database restore engine, which restores databases from a disk safe, which is not part of this project (see AgentEngineStandIn).
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

public class DatabaseRestoreTask extends AgentEngineStandIn {
    private static final long serialVersionUID = 1L;

    public DatabaseRestoreTask(TaskExecutionContext ctx) {
        super(ctx, "databaseRestoreSpec");
    }
}

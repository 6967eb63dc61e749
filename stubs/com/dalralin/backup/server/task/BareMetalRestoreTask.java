/*
 * Stand-in for the CDP agent's bare-metal restore engine, which restores a whole machine from a disk safe, which is not part of this project (see AgentEngineStandIn).
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

public class BareMetalRestoreTask extends AgentEngineStandIn {
    private static final long serialVersionUID = 1L;

    public BareMetalRestoreTask(TaskExecutionContext ctx) {
        super(ctx, "bareMetalRestoreSpec");
    }
}

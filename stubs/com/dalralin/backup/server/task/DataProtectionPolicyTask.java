/*
 * Stand-in for the CDP agent's backup engine, which takes the backups of a data protection policy, which is not part of this project (see AgentEngineStandIn).
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

public class DataProtectionPolicyTask extends AgentEngineStandIn {
    private static final long serialVersionUID = 1L;

    public DataProtectionPolicyTask(TaskExecutionContext ctx) {
        super(ctx, "dataProtectionPolicySpec");
    }
}

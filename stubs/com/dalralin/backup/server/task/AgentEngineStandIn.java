/*
 * Common part of the stand-ins for the CDP agent's backup and restore engines. Those engines run in the
 * agent and are not part of this project: a stand-in task sets up its run, keeps its spec (task instance
 * data) with the run and ends in ERROR with an alert that names the stand-in.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import mazz.i18n.annotation.I18NMessage;

public abstract class AgentEngineStandIn extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("{0} not done: it is a stand-in")
    public static final String STAND_IN = "Alerts.Main.agent-engine-stand-in";

    @I18NMessage("The CDP agent''s engine does this work and is not part of this server")
    public static final String ENGINE_NOT_PRESENT = "Errors.Main.agent-engine-not-present";

    private final String specKey;

    protected AgentEngineStandIn(TaskExecutionContext ctx, String specKey) {
        super(ctx);
        this.specKey = specKey;
    }

    public void run() throws InterruptedException {
        setUp();
        checkInterrupt();
        alertError(STAND_IN, ENGINE_NOT_PRESENT, getClass().getSimpleName());
        ctx.setState(TaskState.ERROR);
    }

    protected void setUp() {
        super.setUp();
        setContextData(specKey, TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), specKey));
        saveTaskExecutionContext();
    }

    public boolean scheduleable() {
        return true;
    }
}

/*
 * Stand-in for the CDP agent's backup engine, which takes the backups of a data protection policy.
 * That engine runs in the agent and is not part of this project: this task sets up its run, keeps its
 * spec with the run and ends with an alert that names the stand-in.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.io.Serializable;

import mazz.i18n.annotation.I18NMessage;

public class DataProtectionPolicyTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("Data protection policy not done: DataProtectionPolicyTask is a stand-in")
    public static final String DATA_PROTECTION_POLICY_STAND_IN = "Alerts.Main.data-protection-policy-stand-in";

    @I18NMessage("The CDP agent''s backup engine does this work and is not part of this server")
    public static final String DATA_PROTECTION_POLICY_ENGINE_NOT_PRESENT = "Errors.Main.data-protection-policy-engine-not-present";

    public DataProtectionPolicyTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
        setUp();
        checkInterrupt();
        alertError(DATA_PROTECTION_POLICY_STAND_IN, DATA_PROTECTION_POLICY_ENGINE_NOT_PRESENT);
        ctx.setState(TaskState.ERROR);
    }

    protected void setUp() {
        super.setUp();
        Serializable spec = TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "dataProtectionPolicySpec");
        setContextData("dataProtectionPolicySpec", spec);
        saveTaskExecutionContext();
    }

    public boolean scheduleable() {
        return true;
    }
}

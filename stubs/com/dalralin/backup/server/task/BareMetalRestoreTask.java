/*
 * Stand-in for the CDP agent's bare-metal restore engine, which restores whole disks from a disk safe.
 * That engine runs in the agent and is not part of this project: this task sets up its run, keeps its
 * spec with the run and ends with an alert that names the stand-in.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.io.Serializable;

import mazz.i18n.annotation.I18NMessage;

public class BareMetalRestoreTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("Bare-metal restore not done: BareMetalRestoreTask is a stand-in")
    public static final String BARE_METAL_RESTORE_STAND_IN = "Alerts.Main.bare-metal-restore-stand-in";

    @I18NMessage("The CDP agent''s bare-metal restore engine does this work and is not part of this server")
    public static final String BARE_METAL_RESTORE_ENGINE_NOT_PRESENT = "Errors.Main.bare-metal-restore-engine-not-present";

    public BareMetalRestoreTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
        setUp();
        checkInterrupt();
        alertError(BARE_METAL_RESTORE_STAND_IN, BARE_METAL_RESTORE_ENGINE_NOT_PRESENT);
        ctx.setState(TaskState.ERROR);
    }

    protected void setUp() {
        super.setUp();
        Serializable spec = TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "bareMetalRestoreSpec");
        setContextData("bareMetalRestoreSpec", spec);
        saveTaskExecutionContext();
    }

    public boolean scheduleable() {
        return true;
    }
}

/*
 * Stand-in for the CDP agent's restore engine, which restores files from a disk safe. That engine runs
 * in the agent and is not part of this project: this task sets up its run, keeps its spec with the run
 * and ends with an alert that names the stand-in.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.io.Serializable;

import mazz.i18n.annotation.I18NMessage;

public class FileRestoreTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("File restore not done: FileRestoreTask is a stand-in")
    public static final String FILE_RESTORE_STAND_IN = "Alerts.Main.file-restore-stand-in";

    @I18NMessage("The CDP agent''s restore engine does this work and is not part of this server")
    public static final String FILE_RESTORE_ENGINE_NOT_PRESENT = "Errors.Main.file-restore-engine-not-present";

    public FileRestoreTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
        setUp();
        checkInterrupt();
        alertError(FILE_RESTORE_STAND_IN, FILE_RESTORE_ENGINE_NOT_PRESENT);
        ctx.setState(TaskState.ERROR);
    }

    protected void setUp() {
        super.setUp();
        Serializable spec = TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "fileRestoreSpec");
        setContextData("fileRestoreSpec", spec);
        saveTaskExecutionContext();
    }

    public boolean scheduleable() {
        return true;
    }
}

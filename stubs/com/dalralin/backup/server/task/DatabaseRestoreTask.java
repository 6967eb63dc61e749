/*
 * Stand-in for the CDP agent's database restore engine, which restores databases from a disk safe.
 * That engine runs in the agent and is not part of this project: this task sets up its run, keeps its
 * spec with the run and ends with an alert that names the stand-in.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.io.Serializable;

import mazz.i18n.annotation.I18NMessage;

public class DatabaseRestoreTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("Database restore not done: DatabaseRestoreTask is a stand-in")
    public static final String DATABASE_RESTORE_STAND_IN = "Alerts.Main.database-restore-stand-in";

    @I18NMessage("The CDP agent''s database restore engine does this work and is not part of this server")
    public static final String DATABASE_RESTORE_ENGINE_NOT_PRESENT = "Errors.Main.database-restore-engine-not-present";

    public DatabaseRestoreTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
        setUp();
        checkInterrupt();
        alertError(DATABASE_RESTORE_STAND_IN, DATABASE_RESTORE_ENGINE_NOT_PRESENT);
        ctx.setState(TaskState.ERROR);
    }

    protected void setUp() {
        super.setUp();
        Serializable spec = TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "databaseRestoreSpec");
        setContextData("databaseRestoreSpec", spec);
        saveTaskExecutionContext();
    }

    public boolean scheduleable() {
        return true;
    }
}

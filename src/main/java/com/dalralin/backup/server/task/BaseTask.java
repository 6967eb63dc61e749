package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.task.Task;

import java.io.Serializable;
import java.util.Arrays;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * The common part of the tasks: their execution context, its data, interrupts and alerts.
 */
public abstract class BaseTask implements Task, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(BaseTask.class);

    @I18NMessage("Could not save the execution context of task ''{0}''")
    public static final String COULD_NOT_SAVE_TASK_EXECUTION_CONTEXT = "Errors.Main.could-not-save-task-execution-context";

    @I18NMessage("Could not save an alert of task ''{0}''")
    public static final String COULD_NOT_SAVE_TASK_ALERT = "Errors.Main.could-not-save-task-alert";

    protected TaskExecutionContext ctx;

    public BaseTask(TaskExecutionContext ctx) {
        this.ctx = ctx;
    }

    public TaskExecutionContext getTaskExecutionContext() {
        return ctx;
    }

    /** marks the run as running, keeps the details of its task instance with it and saves it */
    protected void setUp() {
        if (!ctx.isRunning()) {
            ctx.setState(TaskState.RUNNING);
        }
        if (ctx.getTaskInstance() != null) {
            setContextData("taskInstanceDetails", ctx.getTaskInstance());
        }
        saveTaskExecutionContext();
    }

    /** throws when the thread was interrupted or the task was asked to stop or cancel */
    protected void checkInterrupt() throws InterruptedException {
        if (Thread.currentThread().isInterrupted() || ctx.getTaskSignal() != null) {
            throw new InterruptedException();
        }
    }

    /** keeps the data with the run; saveTaskExecutionContext stores it */
    protected void setContextData(String key, Serializable data) {
        ctx.getRunningTaskData().put(key, data);
    }

    /** stores the run; the task keeps its own context object, so a signal set on it is never lost */
    protected void saveTaskExecutionContext() {
        try {
            TaskFacade.save(ctx);
        } catch (PersistenceException e) {
            log.error(e, COULD_NOT_SAVE_TASK_EXECUTION_CONTEXT, ctx.getId());
        }
    }

    protected AppendedAlertData alertError(String alertKey, String messageKey, Serializable... params) {
        return append(TaskFacade.newAlert(ctx, alertKey), TaskFacade.newERRORLogMessage(ctx, messageKey, params));
    }

    protected AppendedAlertData alertErrorWithException(Throwable e, String alertKey, String messageKey, Serializable... params) {
        return append(TaskFacade.newAlert(ctx, alertKey), TaskFacade.newERRORLogMessage(ctx, messageKey, withException(e, params)));
    }

    /** appends a warning to the run's alert of that key, made when there is none yet */
    protected AppendedAlertData assureAlertWarn(String alertKey, String messageKey, Serializable... params) {
        return append(assureAlert(alertKey), TaskFacade.newWARNLogMessage(ctx, messageKey, params));
    }

    protected AppendedAlertData assureAlertWarnWithException(Throwable e, String alertKey, String messageKey, Serializable... params) {
        return append(assureAlert(alertKey), TaskFacade.newWARNLogMessage(ctx, messageKey, withException(e, params)));
    }

    private TaskAlert assureAlert(String alertKey) {
        TaskAlert alert = TaskFacade.containsAlertWithKey(ctx, alertKey);
        return alert != null ? alert : TaskFacade.newAlert(ctx, alertKey);
    }

    /** the parameters followed by the exception's message */
    private static Serializable[] withException(Throwable e, Serializable... params) {
        Serializable[] data = Arrays.copyOf(params, params.length + 1, Serializable[].class);
        data[params.length] = e.getMessage() != null ? e.getMessage() : e.toString();
        return data;
    }

    /** stores the alert with the message appended to it */
    private AppendedAlertData append(TaskAlert alert, TaskLogMessage logMessage) {
        try {
            TaskFacade.addAlertLogMessage(alert, logMessage);
        } catch (PersistenceException e) {
            log.error(e, COULD_NOT_SAVE_TASK_ALERT, ctx.getId());
        }
        return new AppendedAlertData(alert, logMessage);
    }

    /** an alert with the log message just appended to it */
    public static class AppendedAlertData implements Serializable {
        private static final long serialVersionUID = 1L;

        private final TaskAlert alert;
        private final TaskLogMessage logMessage;

        public AppendedAlertData(TaskAlert alert, TaskLogMessage logMessage) {
            this.alert = alert;
            this.logMessage = logMessage;
        }
    }
}

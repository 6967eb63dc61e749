package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.task.Task;

import java.io.Serializable;

/** SHELL (to be written) */
public abstract class BaseTask implements Task, Serializable {
    private static final long serialVersionUID = 1L;

    protected TaskExecutionContext ctx;

    public BaseTask(TaskExecutionContext ctx) {
        this.ctx = ctx;
    }

    public TaskExecutionContext getTaskExecutionContext() {
        return ctx;
    }

    protected void setUp() {
    }

    protected void checkInterrupt() throws InterruptedException {
    }

    protected void setContextData(String key, Serializable data) {
    }

    protected void saveTaskExecutionContext() {
    }

    protected AppendedAlertData alertError(String alertKey, String messageKey, Serializable... params) {
        throw new UnsupportedOperationException();
    }

    protected AppendedAlertData alertErrorWithException(Throwable e, String alertKey, String messageKey, Serializable... params) {
        throw new UnsupportedOperationException();
    }

    protected AppendedAlertData assureAlertWarn(String alertKey, String messageKey, Serializable... params) {
        throw new UnsupportedOperationException();
    }

    protected AppendedAlertData assureAlertWarnWithException(Throwable e, String alertKey, String messageKey, Serializable... params) {
        throw new UnsupportedOperationException();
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

        public TaskAlert getAlert() {
            return alert;
        }

        public TaskLogMessage getLogMessage() {
            return logMessage;
        }
    }
}

package com.dalralin.backup.server.om.facade;

import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;

import java.util.List;

/** SHELL (to be written) */
public class TaskAlertFacade {
    private static final TaskAlertFacade instance = new TaskAlertFacade();

    public static TaskAlertFacade getInstance() {
        return instance;
    }

    public List<TaskLogMessage> getAlertLogMessages(TaskAlert alert) {
        throw new UnsupportedOperationException();
    }

    public void addTaskLogMessage(TaskAlert alert, TaskLogMessage message) throws PersistenceException {
        throw new UnsupportedOperationException();
    }

    public Integer getTaskAlertCount(TaskExecutionContext context) {
        throw new UnsupportedOperationException();
    }

    public List<TaskAlert> getAlerts(TaskExecutionContext context) {
        throw new UnsupportedOperationException();
    }
}

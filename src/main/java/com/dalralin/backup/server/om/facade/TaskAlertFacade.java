package com.dalralin.backup.server.om.facade;

import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryOrderByType;
import com.dalralin.backup.server.om.query.QueryParameter;

import java.util.Collections;
import java.util.List;

/**
 * The alerts of task runs and the log messages kept with them.
 */
public class TaskAlertFacade {
    private static final TaskAlertFacade instance = new TaskAlertFacade();

    public static TaskAlertFacade getInstance() {
        return instance;
    }

    /** the stored log messages of the alert in the order they were added, or its own while it is not stored */
    public List<TaskLogMessage> getAlertLogMessages(TaskAlert alert) {
        TaskAlert stored = EntityManagerFacade.findPOJO(TaskAlert.class, alert.getId());
        return stored == null ? alert.getLogMessages() : stored.getLogMessages();
    }

    /** appends the message to the alert and stores the alert with its messages */
    public void addTaskLogMessage(TaskAlert alert, TaskLogMessage message) throws PersistenceException {
        alert.getLogMessages().add(message);
        EntityManagerFacade.mergePOJO(alert);
    }

    public Integer getTaskAlertCount(TaskExecutionContext context) {
        return EntityManagerFacade.getPrimaryKeysForPOJO(TaskAlert.class, byContext(context)).size();
    }

    /** the alerts of the task run, oldest first */
    public List<TaskAlert> getAlerts(TaskExecutionContext context) {
        return EntityManagerFacade.findPOJOByQueryParameters(TaskAlert.class, QueryLogicalOperator.AND,
                Collections.<QueryParameter>singletonList(byContext(context)), QueryOrderByType.ASCENDING, "date");
    }

    private static QueryParameter<TaskExecutionContext> byContext(TaskExecutionContext context) {
        return new QueryParameter<TaskExecutionContext>("taskExecutionContext", "taskExecutionContext", context,
                QueryComparisonOperator.EQUAL);
    }
}

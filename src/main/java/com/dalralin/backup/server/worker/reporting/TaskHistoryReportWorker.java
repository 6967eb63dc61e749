/*
 * Builds the task history report. It gathers the report's query parameters and adds a start-time
 * lower bound from the last run. It then loads the matching task runs, ordered by start time, and
 * merges them into the Velocity template to fill generatedHTML. Any failure of the query or of the
 * template surfaces as a single WorkerException with the report's message key.
 */
package com.dalralin.backup.server.worker.reporting;

import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryOrderByType;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.worker.WorkerException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

/**
 * The report data table of the task runs started since the last run time,
 * filtered by the report's query parameters and rendered through task-history.vm.
 */
public class TaskHistoryReportWorker extends BaseReportWorker {
    @I18NMessage("Could not generate the task history report")
    public static final String COULD_NOT_GENERATE_TASK_HISTORY_REPORT = "Errors.Main.could-not-generate-task-history-report";

    public static final String TEMPLATE = "task-history.vm";

    public TaskHistoryReportWorker(TaskExecutionContext context, Date lastRunTime, Map<String, QueryParameter<?>> parameters, Map<String, String> extendedOptions) {
        super(context, lastRunTime, parameters, extendedOptions);
    }

    @SuppressWarnings("rawtypes")
    public void run() throws WorkerException, InterruptedException {
        // A raw QueryParameter list lets parameters of different value types sit together, which
        // is why raw types are suppressed on run.
        List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
        // A null parameter map is treated like an empty one.
        if (parameters != null) {
            queryParameters.addAll(parameters.values());
        }
        // The operator is greater-than-or-equal, so a run that starts exactly at lastRunTime is
        // still included.
        if (lastRunTime != null) {
            queryParameters.add(new QueryParameter<Date>("startTime", "startTime", lastRunTime, QueryComparisonOperator.GREATER_THAN_OR_EQUAL));
        }

        try {
            List<TaskExecutionContext> contexts = EntityManagerFacade.findPOJOByQueryParameters(TaskExecutionContext.class,
                    QueryLogicalOperator.AND, queryParameters, QueryOrderByType.ASCENDING, "startTime");

            // Starts from the base class's shared context, so the template sees those generic
            // values plus taskExecutionContexts.
            VelocityContext velocityContext = getGenericContext();
            velocityContext.put("taskExecutionContexts", contexts);
            StringWriter writer = new StringWriter();
            Velocity.getTemplate(TEMPLATE).merge(velocityContext, writer);
            // generatedHTML is set only when the merge succeeds; on any failure it keeps whatever
            // value it had before.
            generatedHTML = writer.toString();
        } catch (Exception e) {
            throw new WorkerException(e, COULD_NOT_GENERATE_TASK_HISTORY_REPORT);
        }
    }
}

package com.dalralin.backup.server.worker.reporting;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.worker.WorkerException;

import java.util.Date;
import java.util.Map;

/** SHELL (to be written) */
public class TaskHistoryReportWorker extends BaseReportWorker {
    public TaskHistoryReportWorker(TaskExecutionContext context, Date lastRunTime, Map<String, QueryParameter<?>> parameters, Map<String, String> extendedOptions) {
        super(context, lastRunTime, parameters, extendedOptions);
    }

    public void run() throws WorkerException, InterruptedException {
    }
}

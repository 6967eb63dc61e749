/*
 * Builds an HTML email report from an EmailReportingSpec. For each data table spec, the table's
 * entity class selects a report worker class, which is constructed by reflection, run in the
 * calling thread and asked for its HTML. The collected tables are then merged with the report
 * subject, header and footer through the Velocity template base-report.vm. Both static maps are
 * keyed by entity class and hold only a TaskExecutionContext entry.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.om.pojo.IPOJO;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.task.EmailReportingDataTableSpec;
import com.dalralin.backup.server.task.EmailReportingSpec;
import com.dalralin.backup.server.worker.WorkerException;
import com.dalralin.backup.server.worker.reporting.BaseReportWorker;
import com.dalralin.backup.server.worker.reporting.TaskHistoryReportWorker;
import com.dalralin.util.LocalizedException;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mazz.i18n.annotation.I18NMessage;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;

public class EmailReportingUtil {
    /**
     * Entity class to report template name; the one entry maps TaskExecutionContext to
     * task-history.vm.
     */
    protected static final Map<Class<? extends IPOJO<?, ?, ?>>, String> CLASS_TEMPLATE_MAP;
    /**
     * Entity class to the worker that renders its table; getDataTableWorker accepts only classes
     * listed here.
     */
    protected static final Map<Class<? extends IPOJO<?, ?, ?>>, Class<? extends BaseReportWorker>>
            CLASS_WORKER_MAP;

    static {
        CLASS_TEMPLATE_MAP = new HashMap<Class<? extends IPOJO<?, ?, ?>>, String>();
        CLASS_TEMPLATE_MAP.put(TaskExecutionContext.class, "task-history.vm");
        CLASS_WORKER_MAP = new HashMap<Class<? extends IPOJO<?, ?, ?>>, Class<? extends
                BaseReportWorker>>();
        CLASS_WORKER_MAP.put(TaskExecutionContext.class, TaskHistoryReportWorker.class);
    }

    @I18NMessage("Could not generate report data table")
    public static final String COULD_NOT_GENERATE_REPORT_DATA_TABLE = "Messages.Main.could-not-generate-report-data-table";

    @I18NMessage("Could not generate full report")
    public static final String COULD_NOT_GENERATE_FULL_REPORT = "Messages.Main.could-not-generate-full-report";

    /**
     * Tables appear in spec order, one per spec, except that an interrupted worker's table is
     * dropped while later tables still run. For example, three specs whose second worker is
     * interrupted give a report with two tables. A WorkerException aborts the whole report, and an
     * unmapped entity class escapes as an unchecked IllegalArgumentException rather than an
     * EmailReportingException.
     */
    public static String generateReportHTML(Date reportTime, EmailReportingSpec spec) throws
            EmailReportingException {
        List<String> dataTableHTML = new ArrayList<String>();

        for (EmailReportingDataTableSpec dataTableSpec : spec.getDataTableSpecs()) {
            BaseReportWorker worker = getDataTableWorker(reportTime,
                    dataTableSpec.getDataTableClass(),
                    dataTableSpec.getParameterMap(),
                    dataTableSpec.getExtendedOptions());

            try {
                // run must finish before getGeneratedHTML is read, since the worker runs
                // synchronously here.
                worker.run();
                dataTableHTML.add(worker.getGeneratedHTML());
            } catch (InterruptedException e) {
                // An interrupted worker's table is left out of the report
            } catch (WorkerException e) {
                throw new EmailReportingException(e, COULD_NOT_GENERATE_REPORT_DATA_TABLE);
            }
        }

        try {
            // Header and footer are both empty strings, so only the subject and tables carry
            // content.
            return getFullHTMLOutput(spec.getSubject(),
                    getHeaderHTML(),
                    getFooterHTML(),
                    dataTableHTML);
        } catch (LocalizedException e) {
            throw new EmailReportingException(e, COULD_NOT_GENERATE_FULL_REPORT);
        }
    }

    public static String getHeaderHTML() {
        return "";
    }

    public static String getFooterHTML() {
        return "";
    }

    /**
     * The template sees the values under reportTitle, headerHTML, dataTables and footerHTML, so
     * renaming a key here requires the same change in base-report.vm. Load and merge failures are
     * reported with separate message keys.
     */
    public static String getFullHTMLOutput(String reportTitle,
                                           String headerHTML,
                                           String footerHTML,
                                           List<String> outputs) throws
            LocalizedException {
        VelocityContext context = new VelocityContext();
        context.put("reportTitle", reportTitle);
        context.put("headerHTML", headerHTML);
        context.put("dataTables", outputs);
        context.put("footerHTML", footerHTML);

        Template template;
        try {
            // Any exception while loading is wrapped, because the load and merge failures need
            // different messages.
            template = Velocity.getTemplate("base-report.vm");
        } catch (Exception e) {
            throw new LocalizedException(e,
                    "Errors.Main.could-not-load-base-report-template");
        }

        StringWriter writer = new StringWriter();
        try {
            // The four caught exception types all map to the same message key, so callers cannot
            // tell which step of the merge failed.
            template.merge(context, writer);
        } catch (ResourceNotFoundException e) {
            throw new LocalizedException(e, "Errors.Main.failed-to-generate-report-contents");
        } catch (ParseErrorException e) {
            throw new LocalizedException(e, "Errors.Main.failed-to-generate-report-contents");
        } catch (MethodInvocationException e) {
            throw new LocalizedException(e, "Errors.Main.failed-to-generate-report-contents");
        } catch (IOException e) {
            throw new LocalizedException(e, "Errors.Main.failed-to-generate-report-contents");
        }

        return writer.toString();
    }

    public static BaseReportWorker getDataTableWorker(Date now, Class<? extends IPOJO<?, ?, ?>>
            dataTableClass, Map<String, QueryParameter<?>> parameterMap, Map<String, String>
            extendedOptions) {
        if (CLASS_WORKER_MAP.containsKey(dataTableClass)) {
            Class<? extends BaseReportWorker> workerClass = CLASS_WORKER_MAP.get(dataTableClass);
            try {
                // The worker class needs a public constructor taking (TaskExecutionContext, Date,
                // Map, Map), since getConstructor finds only public ones; the context argument is
                // always null for report tables.
                return workerClass.getConstructor(TaskExecutionContext.class,
                        Date.class,
                        Map.class,
                        Map.class).newInstance(null, now, parameterMap, extendedOptions);
            } catch (NoSuchMethodException e) {
                // Reflection failures are rethrown unchecked, so they pass through
                // generateReportHTML without being wrapped.
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Reached for any entity class without a worker entry, including null.
            throw new IllegalArgumentException("No report data table worker for class - " + dataTableClass);
        }
    }
}

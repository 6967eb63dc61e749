/*
 * Holds the inputs and outputs shared by report workers. The constructor hands the task context to
 * BaseWorker and keeps the query parameters, extended options and last run time as protected
 * fields. Nothing here writes the generated HTML or the attachments; both are only exposed through
 * getters. getGenericContext builds a Velocity context that maps template variable names to the
 * inline CSS strings in ReportCSS.
 */
package com.dalralin.backup.server.worker.reporting;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.worker.BaseWorker;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.velocity.VelocityContext;

public abstract class BaseReportWorker extends BaseWorker {

	protected Map<String, QueryParameter<?>> parameters;
	protected Map<String, String> extendedOptions;
	/**
	 * Stays null until a subclass assigns it, so getGeneratedHTML returns null before then.
	 */
	protected String generatedHTML = null;
	protected Date lastRunTime;
	/**
	 * Starts as an empty map. The getter hands out this same map, so changes a caller makes to it
	 * are visible to the worker.
	 */
	protected Map<String, URL> attachments = new HashMap<String, URL>();
	
	public BaseReportWorker(TaskExecutionContext context, Date lastRunTime, Map<String, QueryParameter<?>> parameters, Map<String, String> extendedOptions) {
		super(context);
		this.parameters=parameters;
		this.extendedOptions = extendedOptions;
		this.lastRunTime = lastRunTime;
	}

	public String getGeneratedHTML() {
		return generatedHTML;
	}

	public Map<String, URL> getAttachments() {
		return attachments;
	}

	/**
	 * Builds a fresh context on every call. A template reads each style through its key as a
	 * variable, so renaming a key breaks any template that uses the old name.
	 */
	public VelocityContext getGenericContext() {
		VelocityContext context = new VelocityContext();
		context.put("logMessageTableCellStyle", ReportCSS.LOG_MESSAGE_TABLE_CELL_STYLE);
		context.put("logMessageTableStyle", ReportCSS.LOG_MESSAGE_TABLE_STYLE);
		context.put("mainTableCellStyle", ReportCSS.MAIN_TABLE_CELL_STYLE);
		context.put("mainTableHeaderStyle", ReportCSS.MAIN_TABLE_HEADER_STYLE);
		context.put("mainTableRowStyle", ReportCSS.MAIN_TABLE_ROW_STYLE);
		context.put("mainTableSeparatorStyle", ReportCSS.MAIN_TABLE_SEPARATOR_STYLE);
		context.put("mainTableStyle", ReportCSS.MAIN_TABLE_STYLE);
		context.put("subcontentTableCellStyle", ReportCSS.SUBCONTENT_TABLE_CELL_STYLE);
		context.put("subcontentTableHeaderStyle", ReportCSS.SUBCONTENT_TABLE_HEADER_STYLE);
		context.put("subcontentTableRowStyle", ReportCSS.SUBCONTENT_TABLE_ROW_STYLE);
		context.put("subcontentTableStyle", ReportCSS.SUBCONTENT_TABLE_STYLE);
		context.put("subcontentTitleSpanStyle", ReportCSS.SUBCONTENT_TITLE_SPAN_STYLE);
		context.put("legendTitleCellStyle", ReportCSS.LEGEND_TITLE_CELL_STYLE);
		context.put("legendTableCellStyle", ReportCSS.LEGEND_TABLE_CELL_STYLE);
		return context;
	}

}

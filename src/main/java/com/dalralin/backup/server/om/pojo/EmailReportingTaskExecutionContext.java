/*
 * A persistent execution context for email-reporting tasks that adds three string key constants
 * and otherwise keeps all behaviour from TaskExecutionContext, since every constructor only
 * forwards to its matching superclass constructor.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.uuid.UUID;

import javax.persistence.Entity;

@Entity
public class EmailReportingTaskExecutionContext extends TaskExecutionContext {
	static final long serialVersionUID = 1L;
	
	public static final String EMAIL_SPEC_KEY	= "emailSpec";
	public static final String EMAIL_STATS_KEY	= "emailStats";
	public static final String GENERATED_HTML_KEY			= "generatedHTML";

	/**
	 * JPA instantiates entities through a no-argument constructor when loading them, so this one
	 * must stay.
	 */
	public EmailReportingTaskExecutionContext() {
		super();
	}

	public EmailReportingTaskExecutionContext(TaskInstance taskInstance,TaskSchedule schedule) {
		super(taskInstance,schedule);
	}


	public EmailReportingTaskExecutionContext(UUID taskInstanceId) {
		super(taskInstanceId);
	}

}

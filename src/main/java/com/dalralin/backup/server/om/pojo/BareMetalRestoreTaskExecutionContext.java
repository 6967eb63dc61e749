/*
 * A JPA entity subtype of TaskExecutionContext that adds no fields; both constructors defer to the
 * superclass, the second with a task instance and schedule.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class BareMetalRestoreTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public BareMetalRestoreTaskExecutionContext() {
    }

    public BareMetalRestoreTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

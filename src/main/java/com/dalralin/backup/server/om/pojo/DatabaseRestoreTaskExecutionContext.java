/*
 * A JPA entity subtype of TaskExecutionContext with no fields of its own; its constructors pass
 * straight to the superclass, one with a task instance and schedule.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class DatabaseRestoreTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public DatabaseRestoreTaskExecutionContext() {
    }

    public DatabaseRestoreTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

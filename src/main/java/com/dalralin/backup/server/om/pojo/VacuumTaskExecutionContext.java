/*
 * A JPA entity type for the execution contexts of vacuum runs, adding no state of its own to
 * TaskExecutionContext.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class VacuumTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public VacuumTaskExecutionContext() {
    }

    public VacuumTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

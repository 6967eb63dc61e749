/*
 * Marks a run of a task instance as a policy run. It adds no fields, only its own joined entity
 * type.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class PolicyTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public PolicyTaskExecutionContext() {
    }

    public PolicyTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

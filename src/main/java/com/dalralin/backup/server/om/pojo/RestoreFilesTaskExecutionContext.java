/*
 * Marks a run of a task instance as a file restore. It adds no fields, only its own joined entity
 * type.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class RestoreFilesTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public RestoreFilesTaskExecutionContext() {
    }

    public RestoreFilesTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

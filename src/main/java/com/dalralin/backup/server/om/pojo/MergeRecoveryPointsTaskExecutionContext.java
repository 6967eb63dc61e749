/*
 * Marks a run of a task instance as a merge of recovery points. It adds no fields, only its own
 * joined entity type.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.Entity;

@Entity
public class MergeRecoveryPointsTaskExecutionContext extends TaskExecutionContext {
    private static final long serialVersionUID = 1L;

    public MergeRecoveryPointsTaskExecutionContext() {
    }

    public MergeRecoveryPointsTaskExecutionContext(TaskInstance taskInstance, TaskSchedule schedule) {
        super(taskInstance, schedule);
    }
}

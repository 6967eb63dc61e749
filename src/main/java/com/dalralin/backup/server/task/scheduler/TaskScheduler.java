package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.task.Task;

/** SHELL (to be written) */
public class TaskScheduler {
    public void queueTask(TaskSchedule schedule) {
        throw new UnsupportedOperationException();
    }

    public boolean containsInstance(TaskInstance instance) {
        throw new UnsupportedOperationException();
    }

    public Task getTask(TaskExecutionContext context) {
        throw new UnsupportedOperationException();
    }
}

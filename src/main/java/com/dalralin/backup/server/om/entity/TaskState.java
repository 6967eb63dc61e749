/*
 * Six states a task can be in, queued through stopped.
 */
package com.dalralin.backup.server.om.entity;

public enum TaskState {
    QUEUED, RUNNING, FINISHED, ERROR, CANCELLED, STOPPED
}

package com.dalralin.backup.server.om.task;

/**
 * What a running task is asked to do.
 */
public enum TaskSignal {
    STOP, CANCEL
}

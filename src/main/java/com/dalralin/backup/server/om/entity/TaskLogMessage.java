package com.dalralin.backup.server.om.entity;

public class TaskLogMessage {
    /** where a task log message comes from */
    public enum LogMessageSource {
        SERVER, AGENT
    }
}

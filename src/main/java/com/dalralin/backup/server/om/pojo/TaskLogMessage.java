/*
 * Records one log line of a run. It holds either a message key with data raised on the server or,
 * through the second constructor, text from another source with its own time.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.entity.TaskLogMessage.LogMessageSource;
import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.Date;
import java.util.logging.Level;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A line of a task's log: a message key with its data, or an agent's text.
 */
@Entity
public class TaskLogMessage implements IPOJO<UUID, TaskExecutionContext, TaskLogMessage> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private UUID id = new UUID();
    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    @Enumerated(EnumType.STRING)
    private LogMessageSource source = LogMessageSource.SERVER;
    /**
     * The level is kept as its name, such as WARNING, and getLevel parses it back with
     * Level.parse.
     */
    private String level;
    private String messageKey;
    @Lob
    private Serializable[] messageData;
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MESSAGEDATE")
    private Date date = new Date();
    /**
     * Text of up to 4000 characters; the first constructor leaves it null.
     */
    @Column(length = 4000)
    private String message;

    protected TaskLogMessage() {
    }

    public TaskLogMessage(TaskExecutionContext taskExecutionContext, Level level, String messageKey, Serializable... messageData) {
        this.taskExecutionContext = taskExecutionContext;
        this.level = level.getName();
        this.messageKey = messageKey;
        this.messageData = messageData;
    }

    public TaskLogMessage(TaskExecutionContext taskExecutionContext, LogMessageSource source, Level level, String messageKey, Date date, String message) {
        // Calls the first constructor with the text as the only data element, then overrides
        // source, date and text, so the text also sits in messageData.
        this(taskExecutionContext, level, messageKey, message);
        this.source = source;
        this.date = date;
        this.message = message;
    }

    public UUID getId() {
        return id;
    }

    public Level getLevel() {
        return Level.parse(level);
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Serializable[] getMessageData() {
        return messageData;
    }

}

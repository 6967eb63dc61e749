/*
 * Records an alert raised during a run: a message key with its data, the time it was made and an
 * ordered list of log messages. The messages are saved, loaded and removed along with the alert.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderColumn;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Something about a task run that needs attention, with the log messages that explain it.
 */
@Entity
public class TaskAlert implements IPOJO<UUID, TaskExecutionContext, TaskAlert> {
    private static final long serialVersionUID = 1L;

    /**
     * A fresh UUID is made for each new object, so the id exists before the alert is saved.
     */
    @EmbeddedId
    private UUID id = new UUID();
    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    private String alertKey;
    @Lob
    private Serializable[] alertMessageData;
    /**
     * The column is named ALERTDATE rather than after the field. The time is taken when the object
     * is built, not when it is saved.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "ALERTDATE")
    private Date date = new Date();
    /**
     * Eager fetch loads the messages together with the alert, and the order column keeps their
     * list positions between saves.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @OrderColumn
    private List<TaskLogMessage> logMessages = new ArrayList<TaskLogMessage>();

    protected TaskAlert() {
    }

    public TaskAlert(TaskExecutionContext taskExecutionContext, String alertKey, Serializable... alertMessageData) {
        this.taskExecutionContext = taskExecutionContext;
        this.alertKey = alertKey;
        this.alertMessageData = alertMessageData;
    }

    public UUID getId() {
        return id;
    }

    public TaskExecutionContext getTaskExecutionContext() {
        return taskExecutionContext;
    }

    public String getAlertKey() {
        return alertKey;
    }

    /**
     * Returns the live list, so adding to it attaches a message to the alert for the next save.
     */
    public List<TaskLogMessage> getLogMessages() {
        return logMessages;
    }
}

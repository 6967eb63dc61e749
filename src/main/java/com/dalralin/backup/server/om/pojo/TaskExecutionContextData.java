/*
 * Stores one serialized value per key for a run. The key pairs the run with the map key, so a run
 * has at most one value per key.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;

/**
 * A value a task keeps under a key for one of its runs.
 */
@Entity
public class TaskExecutionContextData implements IPOJO<TaskExecutionContextDataID, TaskExecutionContext, TaskExecutionContextData> {
    private static final long serialVersionUID = 1L;

    /**
     * Created along with the object so the constructor can fill its two parts through setters.
     */
    @EmbeddedId
    private TaskExecutionContextDataID id = new TaskExecutionContextDataID();
    /**
     * Any Serializable value, stored whole as a large object.
     */
    @Lob
    private Serializable data;

    protected TaskExecutionContextData() {
    }

    public TaskExecutionContextData(TaskExecutionContext taskExecutionContext, String mapKey, Serializable data) {
        id.setTaskExecutionContext(taskExecutionContext);
        id.setMapKey(mapKey);
        this.data = data;
    }

    public TaskExecutionContextDataID getId() {
        return id;
    }

    public String getMapKey() {
        return id.getMapKey();
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }
}

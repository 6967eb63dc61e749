/*
 * Composite key of a run's keyed value, filled through setters after the default constructor. Two
 * keys are equal when the run and the map key both match, with nulls tolerated by Objects.equals.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class TaskExecutionContextDataID implements Serializable {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    private String mapKey;

    public TaskExecutionContext getTaskExecutionContext() {
        return taskExecutionContext;
    }

    /**
     * The parts can change after creation. Changing them while the key sits in a hash set or map
     * breaks lookups, since the hash follows them.
     */
    public void setTaskExecutionContext(TaskExecutionContext taskExecutionContext) {
        this.taskExecutionContext = taskExecutionContext;
    }

    public String getMapKey() {
        return mapKey;
    }

    public void setMapKey(String mapKey) {
        this.mapKey = mapKey;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaskExecutionContextDataID
                && Objects.equals(taskExecutionContext, ((TaskExecutionContextDataID) o).taskExecutionContext)
                && Objects.equals(mapKey, ((TaskExecutionContextDataID) o).mapKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskExecutionContext, mapKey);
    }
}

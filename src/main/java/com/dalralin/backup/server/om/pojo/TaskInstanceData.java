/*
 * Stores one serialized value under a key for a task instance. Its key is a generated number, not
 * the instance and map key.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.TableGenerator;

/**
 * A value kept under a key for a task instance, such as its spec.
 */
@Entity
public class TaskInstanceData implements IPOJO<Long, TaskInstance, TaskInstanceData> {
    private static final long serialVersionUID = 1L;

    /**
     * The number comes from the HIBERNATE_SEQUENCES row named TaskInstanceData and is null until
     * the row is saved. With no equals override, objects compare by identity.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "TaskInstanceData")
    @TableGenerator(name = "TaskInstanceData", table = "HIBERNATE_SEQUENCES", pkColumnName = "sequence_name",
            valueColumnName = "sequence_next_hi_value", pkColumnValue = "TaskInstanceData")
    private Long id;
    @ManyToOne
    private TaskInstance taskInstance;
    private String mapKey;
    /**
     * Any Serializable value, stored whole as a large object and replaceable through setData.
     */
    @Lob
    private Serializable data;

    protected TaskInstanceData() {
    }

    public TaskInstanceData(TaskInstance taskInstance, String mapKey, Serializable data) {
        this.taskInstance = taskInstance;
        this.mapKey = mapKey;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public String getMapKey() {
        return mapKey;
    }

    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }
}

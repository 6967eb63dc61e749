/*
 * Persists a configured task: a name, a description, the task class to run and an enabled flag,
 * keyed by a UUID. Subclasses such as the disk safe instance keep their extra fields in joined
 * tables.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.ClassConverter;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.om.uuid.UUID;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class TaskInstance implements IPOJO<UUID, Object, TaskInstance> {
    private static final long serialVersionUID = 1L;

    /**
     * A fresh UUID per new object, so equals and hashCode work before saving.
     */
    @EmbeddedId
    private UUID id = new UUID();
    private String name;
    private String description;
    /**
     * The class is stored through ClassConverter; runs copy it when they are built.
     */
    @Convert(converter = ClassConverter.class)
    private Class<? extends Task> taskClass;
    /**
     * New instances start enabled.
     */
    private Boolean enabled = true;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Class<? extends Task> getTaskClass() {
        return taskClass;
    }

    public void setTaskClass(Class<? extends Task> taskClass) {
        this.taskClass = taskClass;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, so two objects with the same name but different ids differ.
        return o instanceof TaskInstance && id.equals(((TaskInstance) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

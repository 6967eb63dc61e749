/*
 * Persists when a task instance runs: a crontab entry, a frequency type, a priority, an enabled
 * flag and the last and next run times. The next time is worked out lazily from the crontab entry
 * on read and then kept. Disabling the schedule or replacing the entry clears it, so the next read
 * computes it afresh from the current time.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.dalralin.backup.server.om.uuid.UUID;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class TaskSchedule implements IPOJO<UUID, TaskInstance, TaskSchedule> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private UUID id = new UUID();
    private String name;
    private String description;
    /**
     * New schedules start at priority 0.
     */
    private Integer priority = 0;
    /**
     * Merging a schedule also merges its task instance.
     */
    @ManyToOne(cascade = CascadeType.MERGE)
    private TaskInstance taskInstance;
    @Enumerated(EnumType.STRING)
    private FrequencyType frequencyType;
    /**
     * New schedules start enabled.
     */
    private Boolean enabled = true;
    @Embedded
    private CrontabEntry crontabEntry;
    @Temporal(TemporalType.TIMESTAMP)
    private Date nextExecutionTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastExecutionTime;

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

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public void setTaskInstance(TaskInstance taskInstance) {
        this.taskInstance = taskInstance;
    }

    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(FrequencyType frequencyType) {
        this.frequencyType = frequencyType;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    /** a disabled schedule has no next time: enabling it computes one from now */
    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
        // Anything but TRUE, null included, counts as disabled and clears the next time.
        if (!Boolean.TRUE.equals(enabled)) {
            nextExecutionTime = null;
        }
    }

    public CrontabEntry getCrontabEntry() {
        return crontabEntry;
    }

    /** a new entry drops the next time, so that it is computed from the new entry */
    public void setCrontabEntry(CrontabEntry crontabEntry) {
        this.crontabEntry = crontabEntry;
        nextExecutionTime = null;
    }

    /** the next time the schedule runs (none while disabled); when unset it is computed from the crontab entry and kept */
    public Date getNextExecutionTime() {
        // A disabled schedule always reads as having no next time.
        if (!Boolean.TRUE.equals(enabled)) {
            return null;
        }
        // Computed only when no time is stored, an entry exists and the frequency is not NOW; a
        // NOW schedule with no stored time reads null.
        if (nextExecutionTime == null && crontabEntry != null && frequencyType != FrequencyType.NOW) {
            // The result is kept, so later reads return the same time until a setter clears or
            // replaces it.
            nextExecutionTime = crontabEntry.getNextTimeAfter(new Date());
        }
        return nextExecutionTime;
    }

    /**
     * Sets the time directly, bypassing the crontab calculation; the value is returned as is while
     * the schedule is enabled.
     */
    public void setNextExecutionTime(Date nextExecutionTime) {
        this.nextExecutionTime = nextExecutionTime;
    }

    public Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(Date lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the id.
        return o instanceof TaskSchedule && id.equals(((TaskSchedule) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

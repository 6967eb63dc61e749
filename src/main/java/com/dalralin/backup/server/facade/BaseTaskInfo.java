/*
 * Abstract serializable holder of a task's name, description and schedule details, copied from a
 * TaskInstance and its primary TaskSchedule. Each subclass names the one Task class it accepts
 * through getTaskClass, and the copying constructor rejects instances of any other class. The
 * no-argument constructor leaves every field null for filling through the setters.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings("unused")
public abstract class BaseTaskInfo implements Serializable {
    static final long serialVersionUID = 1L;
    protected String name;
    protected String description;
    protected Date lastExecutionTime;
    protected Date nextExecutionTime;
    protected FrequencyType frequencyType;
    protected CrontabEntry crontabEntry;
    protected Boolean enabled;
    protected UUID taskInstanceID;
    protected UUID taskScheduleID;

    public BaseTaskInfo(TaskInstance taskInstance) {
        // The classes must be equal, so an instance whose task class is a subclass of the expected
        // one is also rejected; getTaskClass runs here, before any subclass field initializers, so
        // it must not read subclass fields.
        if (!taskInstance.getTaskClass().equals(getTaskClass())) {
            throw new IllegalArgumentException("TaskInstance must be for a " + getTaskClass().getName());
        }

        this.name = taskInstance.getName();
        this.description = taskInstance.getDescription();

        this.taskInstanceID = taskInstance.getId();

        // When there is no primary schedule, every schedule-derived field and enabled stay null,
        // so callers must allow for null dates, frequency, crontab and enabled.
        TaskSchedule primarySchedule = TaskFacade.getPrimaryTaskSchedule(taskInstance);

        if (primarySchedule != null) {
            this.nextExecutionTime = primarySchedule.getNextExecutionTime();
            this.lastExecutionTime = primarySchedule.getLastExecutionTime();
            this.frequencyType = primarySchedule.getFrequencyType();
            this.taskScheduleID = primarySchedule.getId();
            this.crontabEntry = primarySchedule.getCrontabEntry();
            // True only when both the instance and its schedule are enabled; && skips the schedule
            // flag when the instance is disabled, and unboxing a null from either getter throws
            // NullPointerException.
            this.enabled = taskInstance.getEnabled() && primarySchedule.getEnabled();
        }
    }

    /**
     * Called from the copying constructor to pick the Task class this subclass describes.
     */
    protected abstract Class<? extends Task> getTaskClass();

    /**
     * Leaves all fields null; values arrive only through the setters.
     */
    public BaseTaskInfo() {
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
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

    public CrontabEntry getCrontabEntry() {
        return crontabEntry;
    }

    public void setCrontabEntry(CrontabEntry crontabEntry) {
        this.crontabEntry = crontabEntry;
    }

    public Date getLastExecutionTime() {
        return lastExecutionTime;
    }

    public void setLastExecutionTime(Date lastExecutionTime) {
        this.lastExecutionTime = lastExecutionTime;
    }

    public Date getNextExecutionTime() {
        return nextExecutionTime;
    }

    public void setNextExecutionTime(Date nextExecutionTime) {
        this.nextExecutionTime = nextExecutionTime;
    }

    public UUID getTaskInstanceID() {
        return taskInstanceID;
    }

    public void setTaskInstanceID(UUID taskInstanceID) {
        this.taskInstanceID = taskInstanceID;
    }

    public UUID getTaskScheduleID() {
        return taskScheduleID;
    }

    public void setTaskScheduleID(UUID taskScheduleID) {
        this.taskScheduleID = taskScheduleID;
    }

    public FrequencyType getFrequencyType() {
        return frequencyType;
    }

    public void setFrequencyType(FrequencyType frequencyType) {
        this.frequencyType = frequencyType;
    }
}

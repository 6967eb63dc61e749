/*
 * Holds one run of a task instance. When built, it takes the task class from the instance and, for
 * a disk safe instance, the agent as well. It tracks state and stamps start and completion times
 * as the state changes. Running status is held as a message key plus a parameter list, in a short
 * and a verbose form. The signal and running task data are transient, so they live only in memory
 * and are not kept when the row is reloaded.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.ClassConverter;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.om.task.TaskSignal;
import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * One run of a task: its instance and schedule, state, times and running status.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class TaskExecutionContext implements IPOJO<UUID, TaskInstance, TaskExecutionContext> {
    private static final long serialVersionUID = 1L;

    /**
     * A fresh UUID per new object; equals and hashCode use it, so a run can be identified before
     * it is saved.
     */
    @EmbeddedId
    private UUID id = new UUID();
    @ManyToOne
    private TaskInstance taskInstance;
    @ManyToOne
    private TaskSchedule taskSchedule;
    @ManyToOne
    private Agent agent;
    /**
     * Stored through ClassConverter and copied from the instance when built, so later changes to
     * the instance's class don't reach existing runs.
     */
    @Convert(converter = ClassConverter.class)
    private Class<? extends Task> taskClass;
    /**
     * New runs start QUEUED; stored by enum name.
     */
    @Enumerated(EnumType.STRING)
    private TaskState state = TaskState.QUEUED;
    @Temporal(TemporalType.TIMESTAMP)
    private Date startTime;
    @Temporal(TemporalType.TIMESTAMP)
    private Date completionTime;
    private String runningStatusKey;
    /**
     * Status parameters are stored whole as a large object; both lists start empty rather than
     * null.
     */
    @Lob
    private ArrayList<Serializable> runningStatusParameters = new ArrayList<Serializable>();
    private String verboseRunningStatusKey;
    @Lob
    private ArrayList<Serializable> verboseRunningStatusParameters = new ArrayList<Serializable>();
    /**
     * Not stored, so a loaded run has no signal until one is set.
     */
    @Transient
    private TaskSignal taskSignal;
    /**
     * Not stored either; a loaded run starts with an empty map from the field initializer.
     */
    @Transient
    private Map<String, Serializable> runningTaskData = new HashMap<String, Serializable>();

    public TaskExecutionContext() {
    }

    public TaskExecutionContext(TaskInstance taskInstance, TaskSchedule taskSchedule) {
        this.taskInstance = taskInstance;
        this.taskSchedule = taskSchedule;
        this.taskClass = taskInstance.getTaskClass();
        // Only a disk safe instance carries an agent; for any other type the agent stays null
        // unless setAgent is called.
        if (taskInstance instanceof DiskSafeTaskInstance) {
            this.agent = ((DiskSafeTaskInstance) taskInstance).getAgent();
        }
    }

    /** a context for the stored task instance of the given id, run without a schedule */
    public TaskExecutionContext(UUID taskInstanceId) {
        // Looks the instance up by id and builds the run with no schedule, so the task class and
        // agent come from the stored instance.
        this(EntityManagerFacade.findPOJO(TaskInstance.class, taskInstanceId), null);
    }

    public UUID getId() {
        return id;
    }

    public TaskInstance getTaskInstance() {
        return taskInstance;
    }

    public void setTaskInstance(TaskInstance taskInstance) {
        this.taskInstance = taskInstance;
    }

    public TaskSchedule getTaskSchedule() {
        return taskSchedule;
    }

    public void setTaskSchedule(TaskSchedule taskSchedule) {
        this.taskSchedule = taskSchedule;
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public Class<? extends Task> getTaskClass() {
        return taskClass;
    }

    public TaskState getState() {
        return state;
    }

    /** sets the state; RUNNING stamps the start time, a final state the completion time */
    public void setState(TaskState state) {
        this.state = state;
        // Every move to RUNNING restamps the start time, so a rerun measures from its latest
        // start.
        if (state == TaskState.RUNNING) {
            startTime = new Date();
        } else if (state != TaskState.QUEUED && completionTime == null) {
            completionTime = new Date();
        }
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getCompletionTime() {
        return completionTime;
    }

    /** milliseconds from the start to the completion, or to now while running */
    public long getJobRunTime() {
        // A run that never started reports zero.
        if (startTime == null) {
            return 0L;
        }
        // Without a completion time the current time is used. For example, a run started at
        // 10:00:00 and read at 10:00:05 reports 5000.
        Date end = completionTime == null ? new Date() : completionTime;
        return end.getTime() - startTime.getTime();
    }

    public TaskSignal getTaskSignal() {
        return taskSignal;
    }

    public void setTaskSignal(TaskSignal taskSignal) {
        this.taskSignal = taskSignal;
    }

    public Map<String, Serializable> getRunningTaskData() {
        return runningTaskData;
    }

    public void setRunningTaskData(Map<String, Serializable> runningTaskData) {
        this.runningTaskData = runningTaskData;
    }

    public String getRunningStatusKey() {
        return runningStatusKey;
    }

    public ArrayList<Serializable> getRunningStatusParameters() {
        return runningStatusParameters;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes by the caller show in the status.
     */
    public void setRunningStatusFromList(String key, ArrayList<Serializable> parameters) {
        this.runningStatusKey = key;
        this.runningStatusParameters = parameters;
    }

    public String getVerboseRunningStatusKey() {
        return verboseRunningStatusKey;
    }

    public ArrayList<Serializable> getVerboseRunningStatusParameters() {
        return verboseRunningStatusParameters;
    }

    /**
     * Works like the short status, for the verbose key and its list, again keeping the caller's
     * list.
     */
    public void setVerboseRunningStatusFromList(String key, ArrayList<Serializable> parameters) {
        this.verboseRunningStatusKey = key;
        this.verboseRunningStatusParameters = parameters;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only ids, so a reloaded run equals the object it was saved from.
        return o instanceof TaskExecutionContext && id.equals(((TaskExecutionContext) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

/*
 * Builds a view object of a data protection policy from a stored task instance. The superclass
 * constructor takes the shared task fields first. This class then copies the agent and disk safe
 * pointer from the instance, and four settings from the policy spec kept in the instance's data.
 * getTaskClass tells the base class which task type these views describe. The no-argument
 * constructor leaves every field null, and the setters let callers fill or change fields
 * afterwards.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.DiskSafeTaskInstance;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.task.DataProtectionPolicySpec;
import com.dalralin.backup.server.task.DataProtectionPolicyTask;

/**
 * A data protection policy as the views see it: its task instance, schedule and spec.
 */
public class DPPInfo extends BaseTaskInfo {
    static final long serialVersionUID = 1L;

    protected Agent agent;
    protected DiskSafePointer pointer;
    protected Integer recoveryPointLimit;
    protected Boolean forceMD5;
    protected Boolean skipAllVSSWriters;
    protected Boolean excludeKnownDiskSafes;

    public DPPInfo() {
    }

    public DPPInfo(TaskInstance taskInstance) {
        super(taskInstance);
        // The cast assumes the task instance is a DiskSafeTaskInstance; any other TaskInstance
        // subtype throws ClassCastException here.
        DiskSafeTaskInstance instance = (DiskSafeTaskInstance) taskInstance;
        this.agent = instance.getAgent();
        this.pointer = instance.getDiskSafePointer();
        // The spec is read from the instance's data under the key "dataProtectionPolicySpec";
        // another type stored under that key fails the cast.
        DataProtectionPolicySpec spec = (DataProtectionPolicySpec) TaskFacade.getTaskInstanceDataValue(taskInstance, "dataProtectionPolicySpec");
        // With no spec, the four setting fields stay null instead of taking defaults, so readers
        // must handle null.
        if (spec != null) {
            this.recoveryPointLimit = spec.getRecoveryPointLimit();
            this.forceMD5 = spec.getForceMD5();
            this.skipAllVSSWriters = spec.getSkipAllVSSWriters();
            this.excludeKnownDiskSafes = spec.getExcludeKnownDiskSafes();
        }
    }

    /**
     * Hook for BaseTaskInfo that names the task class this view belongs to.
     */
    @Override
    protected Class<? extends Task> getTaskClass() {
        return DataProtectionPolicyTask.class;
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public DiskSafePointer getPointer() {
        return pointer;
    }

    public void setPointer(DiskSafePointer pointer) {
        this.pointer = pointer;
    }

    public Integer getRecoveryPointLimit() {
        return recoveryPointLimit;
    }

    public void setRecoveryPointLimit(Integer recoveryPointLimit) {
        this.recoveryPointLimit = recoveryPointLimit;
    }

    public Boolean getForceMD5() {
        return forceMD5;
    }

    public void setForceMD5(Boolean forceMD5) {
        this.forceMD5 = forceMD5;
    }

    public Boolean getSkipAllVSSWriters() {
        return skipAllVSSWriters;
    }

    public void setSkipAllVSSWriters(Boolean skipAllVSSWriters) {
        this.skipAllVSSWriters = skipAllVSSWriters;
    }

    public Boolean getExcludeKnownDiskSafes() {
        return excludeKnownDiskSafes;
    }

    public void setExcludeKnownDiskSafes(Boolean excludeKnownDiskSafes) {
        this.excludeKnownDiskSafes = excludeKnownDiskSafes;
    }
}

/*
 * Persists a task instance tied to one agent and one disk safe pointer, adding both links to the
 * fields it inherits. TaskExecutionContext copies the agent from it when a run is built.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.entity.Agent;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * A task instance that works on a disk safe, for an agent.
 */
@Entity
public class DiskSafeTaskInstance extends TaskInstance {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Agent agent;
    @ManyToOne
    private DiskSafePointer diskSafePointer;

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public DiskSafePointer getDiskSafePointer() {
        return diskSafePointer;
    }

    public void setDiskSafePointer(DiskSafePointer diskSafePointer) {
        this.diskSafePointer = diskSafePointer;
    }
}

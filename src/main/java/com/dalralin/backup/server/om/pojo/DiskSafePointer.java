package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.uuid.UUID;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;

/**
 * Where a disk safe lives: its directory, the agent it protects, and whether the server has it open.
 */
@Entity
public class DiskSafePointer implements IPOJO<UUID, Agent, DiskSafePointer> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private UUID id = new UUID();
    private String diskSafePath;
    /** the link columns of the old schema that UpgradeV1 alters */
    @ManyToOne
    @JoinColumns({ @JoinColumn(name = "AGENTIDLEAST", referencedColumnName = "IDLEAST"),
            @JoinColumn(name = "AGENTIDMOST", referencedColumnName = "IDMOST") })
    private Agent agent;
    @Column(name = "DISKSAFEOPEN")
    private Boolean open = false;

    protected DiskSafePointer() {
    }

    public DiskSafePointer(String diskSafePath, Agent agent) {
        this.diskSafePath = diskSafePath;
        this.agent = agent;
    }

    public UUID getId() {
        return id;
    }

    public String getDiskSafePath() {
        return diskSafePath;
    }

    public Agent getAgent() {
        return agent;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}

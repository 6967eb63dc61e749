package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.pojo.DiskSafePointer;

import java.io.Serializable;

/**
 * What a database restore restores, from which disk safe; its engine is in the agent.
 */
public class DatabaseRestoreSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    private DiskSafePointer diskSafePointer;

    public DiskSafePointer getDiskSafePointer() {
        return diskSafePointer;
    }

    public void setDiskSafePointer(DiskSafePointer diskSafePointer) {
        this.diskSafePointer = diskSafePointer;
    }
}

package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;

/** SHELL (to be written) */
public abstract class BaseBytesProcessedStats implements Serializable {
    private static final long serialVersionUID = 1L;

    protected UUID contextID;

    public BaseBytesProcessedStats(UUID contextID) {
        this.contextID = contextID;
    }

    public synchronized void startTiming() {
    }

    public void endTiming() {
    }

    protected synchronized void sample(long elapsed) {
    }

    public abstract Long getTotalBytesProcessed();

    public Long getTotalBytes() {
        return 0L;
    }

    public double getTotalBytesPerSecond() {
        return 0;
    }
}

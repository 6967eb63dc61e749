package com.dalralin.backup.server.disksafe.blockstore;

/** A recovery point opened in a block store: its id and total block count. */
public class RecoveryPoint2 {
    private final long id;
    private final long totalBlockCount;

    public RecoveryPoint2(long id, long totalBlockCount) {
        this.id = id;
        this.totalBlockCount = totalBlockCount;
    }

    public long getId() {
        return id;
    }

    public long getTotalBlockCount() {
        return totalBlockCount;
    }

    /** Holds no resources of the store: nothing to release. */
    public void close() throws BlockStoreException {
    }
}

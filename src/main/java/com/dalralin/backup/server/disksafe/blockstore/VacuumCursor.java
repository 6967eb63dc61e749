package com.dalralin.backup.server.disksafe.blockstore;

/** Steps through an incremental vacuum of a block store. */
public interface VacuumCursor {
    /**
     * Call close when done, also after stopping early.
     */
    boolean continueVacuum() throws BlockStoreException;

    void close() throws BlockStoreException;
}

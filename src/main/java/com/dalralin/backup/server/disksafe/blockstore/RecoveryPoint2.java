package com.dalralin.backup.server.disksafe.blockstore;

/** SHELL (to be written) */
public class RecoveryPoint2 {
    public long getTotalBlockCount() {
        throw new UnsupportedOperationException();
    }

    public void close() throws BlockStoreException {
    }
}

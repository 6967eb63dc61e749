/*
 * Exposes the disk safe block store as a Wrapper service. start and shutdown pass through to
 * SqliteBlockStore's static start and shutdown and turn any exception into StartupException or
 * ShutdownException. The started flag follows the last of these calls that succeeded.
 */
package com.dalralin;

import com.dalralin.backup.server.disksafe.blockstore.SqliteBlockStore;
import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/**
 * The disk safe block store service: loads SQLite and sets its native heap limit at start.
 */
public class DiskSafeWrapper implements Wrapper {
    private static final String NAME = "Disk Safe Service";
    private static final DiskSafeWrapper instance = new DiskSafeWrapper();
    private Boolean started = false;

    public static DiskSafeWrapper getInstance() {
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return started;
    }

    public synchronized void start() throws StartupException {
        try {
            SqliteBlockStore.start(null);
        } catch (Exception e) {
            throw new StartupException(e);
        }
        // Set only after SqliteBlockStore.start returns, so a failed start leaves isStarted false.
        started = true;
    }

    public synchronized void shutdown() throws ShutdownException {
        try {
            SqliteBlockStore.shutdown();
        } catch (Exception e) {
            throw new ShutdownException(e);
        }
        // Not reached when shutdown throws, so a failed shutdown still reports the service as
        // started.
        started = false;
    }
}

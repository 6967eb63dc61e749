/*
 * Runs a daemon thread that refreshes NativeDiskCache by calling update, then sleeping
 * REFRESH_MILLIS, until cancelled. A non-null thread field marks the started state. The shared
 * AtomicBoolean cancel is both the loop condition and the argument to update, so a refresh in
 * progress can see the stop request. shutdown sets cancel, interrupts the sleep and joins the
 * thread.
 */
package com.dalralin;

import com.dalralin.backup.server.cache.NativeDiskCache;
import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Keeps the storage volume cache (NativeDiskCache) fresh from a background thread.
 */
public class StorageCacheWrapper implements Wrapper {
    private static final String NAME = "Storage Cache Service";
    static final long REFRESH_MILLIS = 60000L;
    private static StorageCacheWrapper instance;
    private final AtomicBoolean cancel = new AtomicBoolean();
    private Thread thread;

    public static synchronized StorageCacheWrapper getInstance() {
        if (instance == null) {
            instance = new StorageCacheWrapper();
        }
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return thread != null;
    }

    public synchronized void start() throws StartupException {
        if (thread != null) {
            return;
        }
        // Reset so that a start after an earlier shutdown does not leave the loop at once.
        cancel.set(false);
        thread = new Thread(NAME) {
            @Override
            public void run() {
                while (!cancel.get()) {
                    NativeDiskCache.getInstance().update(cancel);
                    try {
                        Thread.sleep(REFRESH_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void shutdown() throws ShutdownException {
        if (thread == null) {
            return;
        }
        cancel.set(true);
        // The interrupt cuts the sleep short; without it the join could wait up to REFRESH_MILLIS.
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new ShutdownException(e);
        } finally {
            thread = null;
        }
    }
}

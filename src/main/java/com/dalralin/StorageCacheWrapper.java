package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class StorageCacheWrapper implements Wrapper {
    private static final StorageCacheWrapper instance = new StorageCacheWrapper();

    public static StorageCacheWrapper getInstance() {
        return instance;
    }

    public String getName() {
        return "StorageCacheWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}

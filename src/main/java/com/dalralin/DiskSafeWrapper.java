package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class DiskSafeWrapper implements Wrapper {
    private static final DiskSafeWrapper instance = new DiskSafeWrapper();

    public static DiskSafeWrapper getInstance() {
        return instance;
    }

    public String getName() {
        return "DiskSafeWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}

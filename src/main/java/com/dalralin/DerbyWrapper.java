package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class DerbyWrapper implements Wrapper {
    private static final DerbyWrapper instance = new DerbyWrapper();

    public static DerbyWrapper getInstance() {
        return instance;
    }

    public void setDataPath(String dataPath) {
    }

    public String getName() {
        return "DerbyWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}

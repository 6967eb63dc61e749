package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/** SHELL (to be written) */
public class TomcatWrapper implements Wrapper {
    private static final TomcatWrapper instance = new TomcatWrapper();

    public static TomcatWrapper getInstance() {
        return instance;
    }

    public String getName() {
        return "TomcatWrapper";
    }

    public Boolean isStarted() {
        return false;
    }

    public void start() throws StartupException {
    }

    public void shutdown() throws ShutdownException {
    }
}

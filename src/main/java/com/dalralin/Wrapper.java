package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

/**
 * A service of the server that Main starts in order and its shutdown hook stops in reverse order.
 */
public interface Wrapper {
    String getName();

    Boolean isStarted();

    void start() throws StartupException;

    void shutdown() throws ShutdownException;
}

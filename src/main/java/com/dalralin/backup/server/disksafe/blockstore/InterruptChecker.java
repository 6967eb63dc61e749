package com.dalralin.backup.server.disksafe.blockstore;

/** Lets a long block store operation stop when its task is interrupted. */
public interface InterruptChecker {
    void checkInterrupt() throws InterruptedException;
}

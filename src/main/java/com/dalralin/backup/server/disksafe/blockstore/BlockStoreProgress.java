package com.dalralin.backup.server.disksafe.blockstore;

/** SHELL (to be written) */
public class BlockStoreProgress {
    public static boolean isHasProgress(int progressInfo) {
        throw new UnsupportedOperationException();
    }
}

package com.dalralin.backup.server.disksafe.blockstore;

/**
 * The stage a block store merge has reached, kept as an int (BlockStoreMergeStats.progressInfo).
 * Progress (deleted of calculated blocks) means something once the calculation is done and deleting started.
 */
public class BlockStoreProgress {
    public static final int NOT_STARTED = 0;
    public static final int CALCULATING_UNALLOCATED = 1;
    public static final int CALCULATING_RESIZED = 2;
    public static final int CALCULATING_OVERWRITTEN = 3;
    public static final int DELETING = 4;

    public static boolean isHasProgress(int progressInfo) {
        return progressInfo >= DELETING;
    }
}

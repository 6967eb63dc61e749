/*
 * Receives a merge's stage callbacks: start, three calculating stages with block counts, deleting
 * with deleted counts, free pages before and after, and finish with success.
 */
package com.dalralin.backup.server.disksafe.blockstore;

/** Follows the stages of a recovery point merge. */
public interface MergeListener {
    void startedMerge();

    void startedCalculatingUnallocated();

    void startedCalculatingResized();

    void startedCalculatingOverwritten();

    void calculatedBlocks(long blocks);

    void startedDeleting();

    void deletedBlocks(long blocks, long blockBytes);

    void setFreePagesBefore(long pages);

    void setFreePagesAfter(long pages);

    void finishedMerge(boolean success);
}

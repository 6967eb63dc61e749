/*
 * Records one merge as the listener calls arrive. Each startedX call stamps its stage's start
 * time, ends the previous stage with the same Date and advances progressInfo. calculatedBlocks
 * adds to the counter of whichever stage progressInfo names. finishedMerge stamps the overall end,
 * and also the delete end if deleting began. The byte figures multiply page counts by a page size
 * that is set separately.
 */
package com.dalralin.backup.server.disksafe.blockstore;

import java.io.Serializable;
import java.util.Date;

/**
 * Merge figures of one block store, kept as its MergeListener: the time of each stage, the blocks calculated
 * for deletion per stage, the blocks deleted and the free pages before and after.
 */
public class BlockStoreMergeStats implements MergeListener, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A stage's end time is set not by its own call but by the next stage's start, so each end
     * equals the next start exactly.
     */
    protected Date startTime, endTime, unallocatedStartTime, unallocatedEndTime, resizedStartTime, resizedEndTime,
            overwrittenStartTime, overwrittenEndTime, deleteStartTime, deleteEndTime;
    /** the stage reached, one of BlockStoreProgress's values */
    protected int progressInfo = BlockStoreProgress.NOT_STARTED;

    private long calculatedUnallocatedBlocks, calculatedResizedBlocks, calculatedOverwrittenBlocks;
    private long deletedBlocks;
    private long freePagesBefore, freePagesAfter;
    private long pageSize;
    private boolean finished;

    /**
     * The sum of the three stage counters: for example, 100 unallocated, 20 resized and 5
     * overwritten give 125.
     */
    public long getCalculatedBlocks() {
        return calculatedUnallocatedBlocks + calculatedResizedBlocks + calculatedOverwrittenBlocks;
    }

    public long getCalculatedUnallocatedBlocks() {
        return calculatedUnallocatedBlocks;
    }

    public long getCalculatedResizedBlocks() {
        return calculatedResizedBlocks;
    }

    public long getCalculatedOverwrittenBlocks() {
        return calculatedOverwrittenBlocks;
    }

    public long getDeletedBlocks() {
        return deletedBlocks;
    }

    public long getFreePagesBefore() {
        return freePagesBefore;
    }

    public long getFreePagesAfter() {
        return freePagesAfter;
    }

    /** the store's page size in bytes, for the page byte figures (the merge task sets it from getPageSize()) */
    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public long getFreePageBytesBefore() {
        // Zero until setPageSize is called. For example, 250 free pages with 4096-byte pages give
        // 1024000 bytes.
        return freePagesBefore * pageSize;
    }

    public long getFreePageBytesAfter() {
        return freePagesAfter * pageSize;
    }

    public boolean isFinished() {
        return finished;
    }

    public void startedMerge() {
        startTime = new Date();
    }

    public void startedCalculatingUnallocated() {
        unallocatedStartTime = new Date();
        progressInfo = BlockStoreProgress.CALCULATING_UNALLOCATED;
    }

    public void startedCalculatingResized() {
        resizedStartTime = new Date();
        // One Date object marks both the end of the unallocated stage and the start of the resized
        // stage, so no gap shows between them.
        unallocatedEndTime = resizedStartTime;
        progressInfo = BlockStoreProgress.CALCULATING_RESIZED;
    }

    public void startedCalculatingOverwritten() {
        overwrittenStartTime = new Date();
        resizedEndTime = overwrittenStartTime;
        progressInfo = BlockStoreProgress.CALCULATING_OVERWRITTEN;
    }

    /** Adds to the stage that is running. */
    public void calculatedBlocks(long blocks) {
        // Counts that arrive before the unallocated stage starts, or once deleting has started,
        // fall to default and are dropped.
        switch (progressInfo) {
        case BlockStoreProgress.CALCULATING_UNALLOCATED:
            calculatedUnallocatedBlocks += blocks;
            break;
        case BlockStoreProgress.CALCULATING_RESIZED:
            calculatedResizedBlocks += blocks;
            break;
        case BlockStoreProgress.CALCULATING_OVERWRITTEN:
            calculatedOverwrittenBlocks += blocks;
            break;
        default:
            break;
        }
    }

    public void startedDeleting() {
        deleteStartTime = new Date();
        overwrittenEndTime = deleteStartTime;
        progressInfo = BlockStoreProgress.DELETING;
    }

    public void deletedBlocks(long blocks, long blockBytes) {
        deletedBlocks += blocks;
    }

    public void setFreePagesBefore(long pages) {
        freePagesBefore = pages;
    }

    public void setFreePagesAfter(long pages) {
        freePagesAfter = pages;
    }

    public void finishedMerge(boolean success) {
        endTime = new Date();
        // Without a delete stage, deleteEndTime stays null, so it only covers a delete that
        // actually began.
        if (deleteStartTime != null) {
            deleteEndTime = endTime;
        }
        // finished holds only success: a failed merge still gets endTime, but finished stays
        // false.
        finished = success;
    }
}

package com.dalralin.backup.server.disksafe.blockstore;

import java.io.Serializable;
import java.util.Date;

/** SHELL (to be written): merge figures of one block store, kept as its MergeListener. */
public class BlockStoreMergeStats implements MergeListener, Serializable {
    private static final long serialVersionUID = 1L;

    protected Date startTime, endTime, unallocatedStartTime, unallocatedEndTime, resizedStartTime, resizedEndTime,
            overwrittenStartTime, overwrittenEndTime, deleteStartTime, deleteEndTime;
    protected int progressInfo;

    public long getCalculatedBlocks() { throw new UnsupportedOperationException(); }
    public long getCalculatedUnallocatedBlocks() { throw new UnsupportedOperationException(); }
    public long getCalculatedResizedBlocks() { throw new UnsupportedOperationException(); }
    public long getCalculatedOverwrittenBlocks() { throw new UnsupportedOperationException(); }
    public long getDeletedBlocks() { throw new UnsupportedOperationException(); }
    public long getFreePagesBefore() { throw new UnsupportedOperationException(); }
    public long getFreePagesAfter() { throw new UnsupportedOperationException(); }
    public long getFreePageBytesBefore() { throw new UnsupportedOperationException(); }
    public long getFreePageBytesAfter() { throw new UnsupportedOperationException(); }
    public boolean isFinished() { throw new UnsupportedOperationException(); }
    public void startedMerge() {}
    public void startedCalculatingUnallocated() {}
    public void startedCalculatingResized() {}
    public void startedCalculatingOverwritten() {}
    public void calculatedBlocks(long blocks) {}
    public void startedDeleting() {}
    public void deletedBlocks(long blocks, long blockBytes) {}
    public void setFreePagesBefore(long pages) {}
    public void setFreePagesAfter(long pages) {}
    public void finishedMerge(boolean success) {}
}

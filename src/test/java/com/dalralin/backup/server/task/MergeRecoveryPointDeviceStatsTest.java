package com.dalralin.backup.server.task;

import static org.junit.Assert.*;

import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.disksafe.metadata.entity.FileSystemProperties;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.uuid.UUID;

import org.junit.Test;

public class MergeRecoveryPointDeviceStatsTest {
    @Test
    public void progressFollowsTheMergeStages() throws Exception {
        MergeRecoveryPointDeviceStats stats = new MergeRecoveryPointDeviceStats(new UUID(),
                new Device("dev1", "/dev/sdb1", new FileSystemProperties("/data", 4096)));
        TaskExecutionContext context = new TaskExecutionContext();
        context.setState(TaskState.RUNNING);
        stats.startedMerge();
        stats.startedCalculatingUnallocated();
        // 3 unallocated, 1 resized and 4 overwritten blocks: 8 blocks to delete in all.
        stats.calculatedBlocks(3);
        stats.startedCalculatingResized();
        stats.calculatedBlocks(1);
        stats.startedCalculatingOverwritten();
        stats.calculatedBlocks(4);
        // Calculating gives no progress; progress starts with deleting.
        assertFalse(stats.isProgressAvailable());
        assertEquals(0, stats.getProgress());
        assertEquals(0, stats.getTimeElapsedDeleteMilis(context));

        stats.startedDeleting();
        stats.deletedBlocks(2, 100);
        assertTrue(stats.isProgressAvailable());
        // 2 of 8 blocks deleted is 25%, leaving 6.
        assertEquals(25, stats.getProgress());
        assertEquals(6, stats.getBlocksToDeleteRemaining());
        // Bytes follow blocks at 4096 each, the size given to the device.
        assertEquals(8 * 4096, stats.getUncompressedCalculatedBytes());
        assertEquals(3 * 4096, stats.getUncompressedCalculatedUnallocatedBytes());

        // Makes the delete time at least 30 ms.
        Thread.sleep(30);
        stats.deletedBlocks(6, 300);
        stats.setPageSize(1024);
        stats.setFreePagesBefore(10);
        stats.setFreePagesAfter(16);
        stats.finishedMerge(true);
        context.setState(TaskState.FINISHED);
        assertTrue(stats.isFinished());
        assertEquals(100, stats.getProgress());
        assertTrue(stats.getTimeElapsedDeleteMilis(context) >= 30);
        assertTrue(stats.getTimeElapsedMilis(context) >= stats.getTimeElapsedDeleteMilis(context));
        assertEquals(Long.valueOf(0), stats.getEstimatedDeleteTimeRemainingSeconds(context));
        // 16 free pages after, less 10 before, is 6 pages freed; times 1024 that is 6144 bytes.
        assertEquals(6, stats.getPagesFreed());
        assertEquals(6 * 1024, stats.getPageBytesFreed());
    }
}

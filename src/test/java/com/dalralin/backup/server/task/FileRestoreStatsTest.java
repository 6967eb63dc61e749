/*
 * Checks the progress figures that FileRestoreStats derives from an estimate of bytes and objects
 * and from the counts recorded during a transfer. Progress is given only once an estimate is set
 * and a transfer has started. Counts made between startTiming and endTiming show in the totals
 * only after endTiming, and sample turns them into a byte rate and a time left.
 */
package com.dalralin.backup.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralin.backup.server.om.uuid.UUID;

import org.junit.Test;

public class FileRestoreStatsTest {
    @Test
    public void reportsProgressFromSampledCounts() {
        FileRestoreStats stats = new FileRestoreStats(new UUID());
        // The estimate is 1000 bytes in 4 objects.
        stats.setEstimate(1000L, 4L);
        stats.startedTransfer();
        assertTrue(stats.isProgressAvailable());
        stats.startTiming();
        stats.objectProcessed(true, 300L);
        stats.objectProcessed(false, 100L);
        // Bytes processed still read 0 while timing is running, because the two objects count only
        // after endTiming.
        assertEquals(0L, (long) stats.getTotalBytesProcessed());
        stats.endTiming();
        assertEquals(300L, (long) stats.getTotalRestoredBytes());
        assertEquals(100L, (long) stats.getTotalFailedBytes());
        assertEquals(1L, (long) stats.getTotalSuccessfulObjectCount());
        // (300 + 100) / 1000 bytes gives 40, and one restored and one failed object out of 4 give
        // 25 each.
        assertEquals(40, stats.getProgress());
        assertEquals(25, stats.getObjectsRestoredProgress());
        assertEquals(25, stats.getObjectsFailedProgress());

        // 400 bytes over 4000 ms is 100 bytes per second, so the 600 bytes left take 6 seconds.
        stats.sample(4000L);
        assertEquals(100.0, stats.getTotalBytesPerSecond(), 1.0);
        assertEquals(Long.valueOf(6L), stats.getEstimatedTimeRemainingTransferSeconds());
        stats.processedBytesOnCurrentFile(50L);
        // The 50 bytes of the file still in progress count too: 450 / 1000 is 45.
        assertEquals(45, stats.getProgress());

        stats.finishedTransfer();
        assertTrue(stats.isFinished());
        // A finished transfer reports 100 and no time left.
        assertEquals(100, stats.getProgress());
        assertEquals(Long.valueOf(0L), stats.getEstimatedTimeRemainingTransferSeconds());
    }

    @Test
    public void hasNoProgressWithoutEstimateOrTransfer() {
        FileRestoreStats stats = new FileRestoreStats(new UUID());
        stats.startedTransfer();
        // Without an estimate there is no progress, and it reads 0.
        assertFalse(stats.isProgressAvailable());
        assertEquals(0, stats.getProgress());
        stats.setEstimate(1000L, 4L);
        stats.startedEstimate();
        // With an estimate but an estimate phase running instead of a transfer, there is still no
        // progress and no time left.
        assertFalse(stats.isProgressAvailable());
        assertEquals(null, stats.getEstimatedTimeRemainingTransferSeconds());

        // a size estimate without an object count
        stats.setEstimate(1000L, null);
        // Both object progress figures stay 0.
        stats.startedTransfer();
        assertEquals(0, stats.getObjectsRestoredProgress());
        assertEquals(0, stats.getObjectsFailedProgress());
    }
}

/*
 * Tests DiskSafeBlockStore on a SQLite file holding three recovery points, A, B and C, each newer
 * than the last. Block lengths are known, so the header's block and byte totals can be checked
 * against exact sums. The tests merge away B, vacuum freed pages, reopen the file, fail a commit
 * with a second connection holding a read transaction, and try deletions that must be refused.
 * Where the store's API says too little, a separate JDBC connection reads the blocks and checksums
 * tables directly.
 */
package com.dalralin.backup.server.disksafe.blockstore;

import static org.junit.Assert.*;

import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.disksafe.metadata.entity.FileSystemProperties;
import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.backup.server.task.MergeRecoveryPointDeviceStats;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskSafeBlockStoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DiskSafeBlockStore store;
    /**
     * Recovery point ids, from oldest (a) to newest (c).
     */
    private long a, b, c;

    /** the block data recovery point tag wrote at block n: 3000 + 100 n bytes */
    private static byte[] data(char tag, int n) {
        // Block 9 is 3900 bytes. A full point of blocks 0 to 9 holds 10 × 3000 + 100 × 45 = 34500
        // bytes.
        byte[] d = new byte[3000 + 100 * n];
        Arrays.fill(d, (byte) (tag + n));
        return d;
    }

    /**
     * extents holds (start, length) pairs, so {0, 4, 5, 3} allocates blocks 0–3 and 5–7, which
     * leaves block 4 unallocated out of 8.
     */
    private long point(long total, long[] extents, char tag, int... blocks) throws Exception {
        long rp = store.createRecoveryPoint(total);
        for (int i = 0; i < extents.length; i += 2) {
            store.addAllocatedExtent(rp, extents[i], extents[i + 1]);
        }
        for (int n : blocks) {
            store.writeBlock(rp, n, data(tag, n));
        }
        return rp;
    }

    /** A and B: 10 blocks, all allocated and written; C: 8 blocks, block 4 unallocated, writes block 1. */
    @Before
    public void setUp() throws Exception {
        // The file's base name, device1, becomes the store's name.
        store = DiskSafeBlockStore.open(new File(tmp.getRoot(), "device1.db"));
        int[] all = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
        a = point(10, new long[] { 0, 10 }, 'A', all);
        b = point(10, new long[] { 0, 10 }, 'B', all);
        c = point(8, new long[] { 0, 4, 5, 3 }, 'C', 1);
    }

    @After
    public void tearDown() throws Exception {
        store.close();
    }

    private void assertHeader(long blocks, long bytes) throws Exception {
        assertEquals(blocks, store.getHeaderStats().getBlocksInStore());
        assertEquals(bytes, store.getHeaderStats().getBlockBytesInStore());
    }

    @Test
    public void mergeDeletesOnlyBlocksNoNewerPointNeeds() throws Exception {
        // 21 blocks = 10 + 10 + 1. Bytes = 34500 for each of A and B, plus C's block 1 at 3100.
        assertHeader(21, 2 * 34500 + 3100);
        MergeRecoveryPointDeviceStats stats = new MergeRecoveryPointDeviceStats(new UUID(),
                new Device("dev1", "/dev/sdb1", new FileSystemProperties("/data", 4096)));
        // B lies between A and C, so C has to keep any of B's blocks it still needs.
        store.deleteRecoveryPoint(b, null, null, stats);

        // B's block 4 is unallocated in C, 8 and 9 are past C's end, 1 is overwritten by C
        assertHeader(17, 2 * 34500 + 3100 - (3100 + 3400 + 3800 + 3900));
        assertEquals(1, stats.getCalculatedUnallocatedBlocks());
        assertEquals(2, stats.getCalculatedResizedBlocks());
        assertEquals(1, stats.getCalculatedOverwrittenBlocks());
        assertEquals(4, stats.getDeletedBlocks());
        // The bytes deleted are the block count times the device's 4096-byte block size, not the
        // stored lengths.
        assertEquals(4 * 4096, stats.getUncompressedBytesDeleted());
        assertTrue(stats.isFinished() && stats.isProgressAvailable());
        assertEquals(100, stats.getProgress());
        assertTrue(stats.getFreePagesAfter() > stats.getFreePagesBefore());

        // Removing B links A and C directly.
        assertEquals(a, store.getOlderRecoveryPointID(c));
        assertEquals(c, store.getNewerRecoveryPointID(a));
        // C still reads B's data for blocks it did not overwrite and still has allocated.
        for (int n : new int[] { 0, 2, 3, 5, 6, 7 }) {
            assertArrayEquals(data('B', n), store.readBlock(c, n));
        }
        assertArrayEquals(data('C', 1), store.readBlock(c, 1));
        assertNull(store.readBlock(c, 4));
        // A's own blocks are untouched: the merge deletes only B's.
        assertArrayEquals(data('A', 9), store.readBlock(a, 9));
        Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(tmp.getRoot(), "device1.db"));
        ResultSet rs = db.createStatement().executeQuery("SELECT (SELECT group_concat(block_num) FROM (SELECT block_num FROM blocks WHERE rp_id = "
                + b + " ORDER BY block_num)), (SELECT COUNT(*) FROM checksums)");
        // The rows C kept are still tagged with B's id, not moved to C. The checksums table holds
        // one row for each of the 17 remaining blocks.
        assertEquals("0,2,3,5,6,7", rs.getString(1));
        assertEquals(17, rs.getInt(2));
        db.close();

        // the merged point is gone: deleting it again is refused
        try {
            store.deleteRecoveryPoint(b, null, null, null);
            fail();
        } catch (BlockStoreException expected) {
        }
        // The refused delete leaves the totals as they were.
        assertHeader(17, 2 * 34500 + 3100 - 14200);
    }

    @Test
    public void vacuumCursorFreesPages() throws Exception {
        store.deleteRecoveryPoint(b, null, null, null);
        long free = store.getFreeListCount();
        // More than three free pages have to exist, so that a three-step vacuum is not held back
        // by running out of them.
        assertTrue(free > 3);
        VacuumCursor cursor = store.startVacuum(3);
        int steps = 0;
        while (cursor.continueVacuum()) {
            steps++;
        }
        cursor.close();
        // A limit of 3 yields exactly three steps, and each step frees one page.
        assertEquals(3, steps);
        assertEquals(free - 3, store.getFreeListCount());
    }

    @Test
    public void reopenedStoreLoadsItsHeader() throws Exception {
        store.close();
        store = DiskSafeBlockStore.open(new File(tmp.getRoot(), "device1.db"));
        // These values come back from the file, not from the instance that wrote them.
        assertEquals("device1", store.getName());
        assertEquals(DiskSafeBlockStore.VERSION, store.getVersion());
        assertEquals(EncryptionType.NONE, store.getEncryptionType());
        assertEquals(DiskSafeBlockStore.PAGE_SIZE, store.getPageSize());
        assertEquals(c, store.getNewestRecoveryPointID());
        assertArrayEquals(data('C', 1), store.readBlock(c, 1));
    }

    @Test
    public void writesAfterAFailedCommitCommitAgain() throws Exception {
        // a reader's open transaction keeps the write's commit from taking the file
        Connection reader = DriverManager.getConnection("jdbc:sqlite:" + new File(tmp.getRoot(), "device1.db"));
        reader.setAutoCommit(false);
        // With autocommit off, reading a row starts a read transaction that stays open and holds
        // the file. The store's next write cannot commit while it lasts.
        reader.createStatement().executeQuery("SELECT COUNT(*) FROM blocks").next();
        try {
            store.writeBlock(c, 2, data('C', 2));
            fail();
        } catch (BlockStoreException expected) {
        }
        reader.close();
        // Once the reader is gone, the store has to commit again despite its earlier failure.
        store.writeBlock(c, 3, data('C', 3));

        store.close();
        store = DiskSafeBlockStore.open(new File(tmp.getRoot(), "device1.db"));
        // After reopening, block 2 still shows B's data, so nothing of the failed write was kept.
        assertArrayEquals(data('B', 2), store.readBlock(c, 2));
        assertArrayEquals(data('C', 3), store.readBlock(c, 3));
    }

    @Test
    public void deletingNewestOrUnknownPointIsRefused() throws Exception {
        // c is the newest point and c + 1 is an id that does not exist. Both must be refused
        // before any merge work starts.
        for (long id : new long[] { c, c + 1 }) {
            BlockStoreMergeStats stats = new BlockStoreMergeStats();
            try {
                store.deleteRecoveryPoint(id, null, null, stats);
                fail();
            } catch (BlockStoreException expected) {
            }
            // A refused delete never marks its stats finished.
            assertFalse(stats.isFinished());
        }
        assertHeader(21, 2 * 34500 + 3100);
        assertEquals(c, store.getNewestRecoveryPointID());
        assertEquals(b, store.getOlderRecoveryPointID(c));
        // B and its block 4, which a merge of B would have freed, are still intact.
        assertArrayEquals(data('B', 4), store.readBlock(b, 4));
    }
}

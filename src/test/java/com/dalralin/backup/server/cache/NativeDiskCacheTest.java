/*
 * Tests NativeDiskCache against a Derby database created fresh for each test in a temporary
 * folder. The first test stores disk safe pointers, lets the cache's update() scan them, and
 * expects one entry per existing path, matching NativeDisk.getVolume, plus a keyed
 * CacheUpdateException for a missing path. The second test reads /proc/mounts and runs only on a
 * machine where one file system name is mounted at two points.
 */
package com.dalralin.backup.server.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.nat.NativeDisk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NativeDiskCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startDatabase() throws Exception {
        // Each test gets its own data folder, so pointers stored by one test never reach another.
        DerbyWrapper.getInstance().setDataPath(tmp.newFolder("data").getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
    }

    @After
    public void stopDatabase() throws Exception {
        // Reverse order of start: Hibernate closes before the database under it.
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    @Test
    public void holdsAnEntryForEachDiskSafePath() throws Exception {
        File first = tmp.newFolder("safe1");
        File second = tmp.newFolder("safe2");
        // This path is never created, so it has no volume.
        String missing = new File(tmp.getRoot(), "gone").getPath();
        for (String path : new String[] { first.getPath(), second.getPath(), missing }) {
            // A null agent is enough for the cache, which needs only the path.
            EntityManagerFacade.mergePOJO(new DiskSafePointer(path, null));
        }
        NativeDiskCache cache = NativeDiskCache.getInstance();
        // update reads the stored pointers and builds an entry for each path it can place on a
        // volume.
        cache.update(new AtomicBoolean(false));

        for (File safe : new File[] { first, second }) {
            NativeDisk disk = cache.getCacheEntry(safe.getPath()).getNativeDisk();
            // A zero total space would point to a volume that was found but never measured.
            assertEquals(NativeDisk.getVolume(safe.getPath()), disk);
            assertFalse(disk.getTotalSpace() == 0L);
        }
        try {
            // The missing path got no entry during update, so the lookup throws instead of
            // returning null.
            cache.getCacheEntry(missing);
            fail("a path with no volume has no entry");
        } catch (CacheUpdateException e) {
            assertEquals(NativeDiskCache.FAILED_TO_FIND_NATIVE_DISK_FOR_PATH, e.getMessageKey());
        }
    }

    @Test
    public void twoMountsOfFileSystemsWithOneNameAreTwoVolumes() throws Exception {
        // such as /dev/shm and another tmpfs
        Map<String, String> firstMountOfName = new HashMap<String, String>();
        // Each /proc/mounts line starts with the file system name and then the mount point.
        for (String line : Files.readAllLines(Paths.get("/proc/mounts"))) {
            String[] fields = line.split(" ");
            // putIfAbsent keeps the first mount point seen for a name and returns it when the name
            // comes up again.
            String first = firstMountOfName.putIfAbsent(fields[0], fields[1]);
            // A repeated name at a different mount point means two separate file systems. Their
            // entries must differ, or one volume's figures would be given to the other.
            if (first != null && !first.equals(fields[1])) {
                NativeDiskCache cache = NativeDiskCache.getInstance();
                assertNotEquals(cache.getCacheEntry(first).getNativeDisk(), cache.getCacheEntry(fields[1]).getNativeDisk());
                return;
            }
        }
        // A false assumption skips the test rather than failing it on machines with no such pair.
        Assume.assumeTrue("no two mounts of file systems with one name", false);
    }
}

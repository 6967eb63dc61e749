package com.dalralin.backup.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.TaskSchedulerWrapper;
import com.dalralin.backup.server.disksafe.blockstore.DiskSafeBlockStore;
import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.disksafe.metadata.entity.FileSystemProperties;
import com.dalralin.backup.server.facade.DiskSafeFacade;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.entity.MergedRecoveryPointState;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.DiskSafeTaskInstance;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPoint;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPointID;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.dalralin.backup.server.om.task.Task;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The merge and vacuum tasks on a disk safe made by the test, run by the scheduler. */
public class MergeAndVacuumTaskTest {
    /**
     * One device shared by every disk safe the tests make; each block store file is looked up by
     * it.
     */
    private static final Device DEVICE = new Device("dev1", "/dev/sdb1", new FileSystemProperties("/data", 4096));
    private static File tmp;
    private static Agent agent;

    @BeforeClass
    public static void start() throws Exception {
        // Derby keeps its data under this temporary directory. The services start in this order,
        // each after the one it uses.
        tmp = Files.createTempDirectory("merge").toFile();
        DerbyWrapper.getInstance().setDataPath(tmp.getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        TaskSchedulerWrapper.getInstance().start();
        agent = EntityManagerFacade.mergePOJO(new Agent("localhost", "agent"));
    }

    @AfterClass
    public static void stop() throws Exception {
        // Shut down in reverse of the start order, so no scheduled task is left using Hibernate or
        // Derby.
        TaskSchedulerWrapper.getInstance().shutdown();
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /**
     * a stored disk safe with one device whose store has three recovery points of the given blocks: the oldest
     * and the newest write them all, the middle one only the last 20 (each block of the given bytes)
     */
    private static DiskSafePointer diskSafe(int blocks, int bytes) throws Exception {
        // The nanosecond suffix gives each test its own directory under the shared temporary one.
        File dir = new File(tmp, "ds-" + System.nanoTime());
        dir.mkdirs();
        DiskSafePointer pointer = EntityManagerFacade.mergePOJO(new DiskSafePointer(dir.getPath(), agent));
        DiskSafeFacade.addDevice(pointer, DEVICE);
        DiskSafeBlockStore store = store(pointer);
        for (int rp = 0; rp < 3; rp++) {
            long id = store.createRecoveryPoint(blocks);
            store.addAllocatedExtent(id, 0, blocks);
            // The middle point (rp 1) writes only the last 20 blocks; the others write from block
            // 0.
            for (int n = rp == 1 ? blocks - 20 : 0; n < blocks; n++) {
                byte[] data = new byte[bytes];
                // The fill depends on the point and the block, wrapping past 255 in the byte cast,
                // so blocks differ in content.
                Arrays.fill(data, (byte) (rp * 20 + n));
                store.writeBlock(id, n, data);
            }
        }
        // Closed before returning; each later use reopens the store through store.
        store.close();
        return pointer;
    }

    private static DiskSafeBlockStore store(DiskSafePointer pointer) throws Exception {
        return DiskSafeBlockStore.open(DiskSafeFacade.getBlockStoreFile(pointer, DEVICE));
    }

    /** runs a merge of the recovery points and returns its ended run */
    private static TaskExecutionContext merge(DiskSafePointer pointer, long... ids) throws Exception {
        DiskSafeTaskInstance instance = new DiskSafeTaskInstance();
        instance.setAgent(agent);
        instance.setDiskSafePointer(pointer);
        instance.setTaskClass(MergeRecoveryPointsTask.class);
        TaskSchedule ts = new TaskSchedule();
        ts.setFrequencyType(FrequencyType.NOW);
        ts.setTaskInstance(EntityManagerFacade.mergePOJO(instance));
        ArrayList<Long> recoveryPointIDs = new ArrayList<Long>();
        for (long id : ids)
            recoveryPointIDs.add(id);
        // The recovery point IDs reach the task as instance data under this key.
        TaskFacade.setTaskInstanceData(instance, "recoveryPointIDs", recoveryPointIDs);
        TaskFacade.launchTask(EntityManagerFacade.mergePOJO(ts));
        // A NOW schedule starts at launch, so its run is found by the schedule.
        return ended("taskSchedule", ts);
    }

    private static TaskExecutionContext ended(String path, Object value) throws Exception {
        // Polls up to 300 times, 100 ms apart (about 30 seconds), for a run with a completion
        // time.
        for (int i = 0; i < 300; i++) {
            List<TaskExecutionContext> runs = EntityManagerFacade.findPOJOByQueryParameter(TaskExecutionContext.class,
                    new QueryParameter<Object>(path, path, value, QueryComparisonOperator.EQUAL));
            if (!runs.isEmpty() && runs.get(0).getCompletionTime() != null)
                return runs.get(0);
            Thread.sleep(100);
        }
        fail("the task did not end");
        // Never reached, since fail throws; it is there for the compiler.
        return null;
    }

    private static MergedRecoveryPoint merged(TaskExecutionContext run) {
        List<MergedRecoveryPointID> ids = TaskFacade.getMergedRecoveryPointsPrimaryKeys(run.getId());
        // A merge of one point leaves exactly one merged recovery point record for the run.
        assertEquals(1, ids.size());
        return TaskFacade.getUpdatedMergedRecoveryPoint(ids.get(0));
    }

    @Test
    public void mergeRemovesTheRecoveryPointAndAllItsBlocks() throws Exception {
        // the first 500 blocks that the newer point wrote are none of the merged point's
        DiskSafePointer pointer = diskSafe(520, 3000);
        DiskSafeBlockStore store = store(pointer);
        long newest = store.getNewestRecoveryPointID();
        long middle = store.getOlderRecoveryPointID(newest);
        long oldest = store.getOlderRecoveryPointID(middle);
        store.close();

        TaskExecutionContext run = merge(pointer, middle);
        assertEquals(TaskState.FINISHED, run.getState());
        MergedRecoveryPoint mrp = merged(run);
        assertEquals(MergedRecoveryPointState.FINISHED, mrp.getState());
        MergeRecoveryPointDeviceStats stats = mrp.getStats().getDeviceStats().get(0);
        assertEquals("dev1", stats.getDeviceID());
        // 20 blocks go: the middle point's own ones. The 500 before them were never its own.
        assertEquals(20, stats.getDeletedBlocks());

        store = store(pointer);
        // With the middle point gone, the oldest is the next older point from the newest.
        assertEquals(oldest, store.getOlderRecoveryPointID(newest));
        store.close();

        // a point that the run names as merging but that is not stored yet leaves a stored one as it is
        MergedRecoveryPoint waiting = EntityManagerFacade.mergePOJO(TaskFacade.newMergedRecoveryPoint(run, oldest, new Date()));
        TaskFacade.putTaskExecutionContextData(run, "mergedRecoveryPointInProcess", newest);
        // The record keeps the point it was made with, not the one the run data names.
        assertEquals(oldest, (long) TaskFacade.getUpdatedMergedRecoveryPoint(waiting.getId()).getId().getRecoveryPointID());
    }

    @Test
    public void mergeOfTheNewestRecoveryPointFails() throws Exception {
        DiskSafePointer pointer = diskSafe(20, 3000);
        DiskSafeBlockStore store = store(pointer);
        long newest = store.getNewestRecoveryPointID();
        store.close();

        TaskExecutionContext run = merge(pointer, newest);
        // The newest point cannot be merged, so both the run and its merged point record end in
        // error.
        assertEquals(TaskState.ERROR, run.getState());
        assertEquals(MergedRecoveryPointState.ERROR, merged(run).getState());
        assertEquals(MergeRecoveryPointsTask.COULD_NOT_MERGE_RECOVERY_POINTS, TaskFacade.getAlerts(run).get(0).getAlertKey());
    }

    @Test
    public void vacuumLeavesNoFreePage() throws Exception {
        // Blocks of 64 pages each make the deleted middle point free many pages.
        DiskSafePointer pointer = diskSafe(20, 64 * DiskSafeBlockStore.PAGE_SIZE);
        DiskSafeBlockStore store = store(pointer);
        store.deleteRecoveryPoint(store.getOlderRecoveryPointID(store.getNewestRecoveryPointID()), null, null, null);
        long free = store.getFreeListCount();
        store.close();
        // There are more free pages than one vacuum step handles, so reaching zero takes several
        // steps.
        assertTrue(free > VacuumTask.VACUUM_STEP_PAGES);

        TaskFacade.scheduleVacuum(pointer);
        // The facade schedules the vacuum, so its run is found by task class rather than by a
        // schedule.
        TaskExecutionContext run = ended("taskClass", (Class<? extends Task>) VacuumTask.class);
        assertEquals(TaskState.FINISHED, run.getState());
        store = store(pointer);
        assertEquals(0, store.getFreeListCount());
        store.close();
    }
}

/*
 * run first calls setUp, which fills the pointer and ID fields that every later step reads; it
 * then lists the disk safe's devices once and uses that list for every recovery point. A
 * MergedRecoveryPoint is created and saved for every ID before any merge starts. The merges then
 * run in list order, and each one moves its record through MERGING to FINISHED, ERROR or
 * CANCELLED. Each state change saves the context first and then the record.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.disksafe.blockstore.BlockStoreException;
import com.dalralin.backup.server.disksafe.blockstore.DiskSafeBlockStore;
import com.dalralin.backup.server.disksafe.blockstore.InterruptChecker;
import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.facade.DiskSafeException;
import com.dalralin.backup.server.facade.DiskSafeFacade;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.MergedRecoveryPointState;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.DiskSafeTaskInstance;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPoint;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mazz.i18n.annotation.I18NMessage;

/**
 * Merges recovery points away: deletes each chosen recovery point (task instance data "recoveryPointIDs",
 * a list of Long) from the block store of every device of the disk safe. Each one is kept as a
 * MergedRecoveryPoint row with its state and figures; while it merges, the context data
 * "mergedRecoveryPointInProcess", "mergedRecoveryPointStatsInProcess" and "mergedRecoveryPointStateInProcess"
 * show its progress.
 */
public class MergeRecoveryPointsTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    @I18NMessage("Merge of recovery point {0} failed on device ''{1}''")
    public static final String MERGE_FAILED_ON_DEVICE = "Errors.Main.merge-failed-on-device";

    @I18NMessage("Could not merge recovery points")
    public static final String COULD_NOT_MERGE_RECOVERY_POINTS = "Alerts.Main.could-not-merge-recovery-points";

    @I18NMessage("Could not save merged recovery point {0}")
    public static final String COULD_NOT_SAVE_MERGED_RECOVERY_POINT = "Errors.Main.could-not-save-merged-recovery-point";

    /**
     * Both fields are null until setUp runs, and run relies on setUp having filled them.
     */
    protected DiskSafePointer pointer;
    protected List<Long> recoveryPointIDs;

    public MergeRecoveryPointsTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    @SuppressWarnings("unchecked")
    protected void setUp() {
        super.setUp();
        // The task instance must be a DiskSafeTaskInstance, or this cast throws
        // ClassCastException.
        pointer = ((DiskSafeTaskInstance) ctx.getTaskInstance()).getDiskSafePointer();
        recoveryPointIDs = (List<Long>) TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "recoveryPointIDs");
        // Missing data means there is nothing to merge, so once the devices are read, run ends
        // without records or errors.
        if (recoveryPointIDs == null)
            recoveryPointIDs = new ArrayList<Long>();
        // A copy is stored, so the context keeps the IDs exactly as they were read here.
        setContextData("recoveryPointIDs", new ArrayList<Long>(recoveryPointIDs));
        saveTaskExecutionContext();
    }

    public void run() throws InterruptedException {
        setUp();
        List<Device> devices;
        try {
            devices = DiskSafeFacade.getDevices(pointer);
        } catch (DiskSafeException e) {
            // When the devices cannot be read, no record is created and no point is merged, and
            // the run ends as ERROR.
            alertErrorWithException(e, COULD_NOT_MERGE_RECOVERY_POINTS, DiskSafeFacade.COULD_NOT_READ_DISK_SAFE_METADATA, pointer.getDiskSafePath());
            ctx.setState(TaskState.ERROR);
            return;
        }

        List<MergedRecoveryPoint> merges = new ArrayList<MergedRecoveryPoint>();
        for (Long id : recoveryPointIDs) {
            MergedRecoveryPoint mrp = TaskFacade.newMergedRecoveryPoint(ctx, id, new Date());
            save(mrp);
            merges.add(mrp);
        }

        boolean failed = false;
        for (MergedRecoveryPoint mrp : merges) {
            // An interrupt here leaves the remaining records as they were created, never moved to
            // MERGING.
            checkInterrupt();
            // A failed merge does not stop the loop, so later points are still merged.
            if (!merge(mrp, devices))
                failed = true;
        }
        // Only failures set a state here; otherwise the state stays as it was, and TaskRunner
        // turns RUNNING into FINISHED.
        if (failed)
            ctx.setState(TaskState.ERROR);
    }

    /** deletes the recovery point from the block store of each device; false when it failed on one */
    protected boolean merge(MergedRecoveryPoint mrp, List<Device> devices) throws InterruptedException {
        long id = mrp.getId().getRecoveryPointID();
        // There is one stats entry per device, added in device order, so entry i matches
        // devices.get(i) in the loop below.
        MergeRecoveryPointStats stats = new MergeRecoveryPointStats();
        for (Device device : devices) {
            stats.getDeviceStats().add(new MergeRecoveryPointDeviceStats(ctx.getId(), device));
        }
        mrp.setStats(stats);
        setContextData("mergedRecoveryPointInProcess", id);
        setContextData("mergedRecoveryPointStatsInProcess", stats);
        setState(mrp, MergedRecoveryPointState.MERGING);

        // This lets the block store stop in the middle of a delete on a thread interrupt, or on a
        // STOP or CANCEL signal on the context, since BaseTask.checkInterrupt throws for either.
        InterruptChecker interruptChecker = new InterruptChecker() {
            public void checkInterrupt() throws InterruptedException {
                MergeRecoveryPointsTask.this.checkInterrupt();
            }
        };
        boolean merged = true;
        try {
            for (int i = 0; i < devices.size(); i++) {
                MergeRecoveryPointDeviceStats deviceStats = stats.getDeviceStats().get(i);
                try {
                    // A store that cannot be opened counts as a failure on that device, just like
                    // a failed delete.
                    DiskSafeBlockStore store = DiskSafeBlockStore.open(DiskSafeFacade.getBlockStoreFile(pointer, devices.get(i)));
                    try {
                        deviceStats.setPageSize(store.getPageSize());
                        store.deleteRecoveryPoint(id, null, interruptChecker, deviceStats);
                    } finally {
                        // The store is closed in finally, so it is released even when the delete
                        // throws or is interrupted.
                        store.close();
                    }
                } catch (BlockStoreException e) {
                    // The loop goes on to the next device. For example, with three devices and the
                    // second one failing, the first and third are still deleted and merge returns
                    // false.
                    merged = false;
                    alertErrorWithException(e, COULD_NOT_MERGE_RECOVERY_POINTS, MERGE_FAILED_ON_DEVICE, id, devices.get(i).getUniqueID());
                }
            }
        } catch (InterruptedException e) {
            // An interrupt marks the record CANCELLED whether the signal was STOP or CANCEL, then
            // rethrows so run ends; devices not yet reached keep the point.
            setState(mrp, MergedRecoveryPointState.CANCELLED);
            throw e;
        }
        setState(mrp, merged ? MergedRecoveryPointState.FINISHED : MergedRecoveryPointState.ERROR);
        return merged;
    }

    /** stores the merged recovery point in the state, and the state as context data */
    private void setState(MergedRecoveryPoint mrp, MergedRecoveryPointState state) {
        mrp.setState(state);
        setContextData("mergedRecoveryPointStateInProcess", state);
        saveTaskExecutionContext();
        save(mrp);
    }

    /** stores the merged recovery point (the object is kept: the listeners update its stats in place) */
    private void save(MergedRecoveryPoint mrp) {
        try {
            EntityManagerFacade.mergePOJO(mrp);
        } catch (PersistenceException e) {
            alertErrorWithException(e, COULD_NOT_MERGE_RECOVERY_POINTS, COULD_NOT_SAVE_MERGED_RECOVERY_POINT, mrp.getId().getRecoveryPointID());
        }
    }

    public boolean scheduleable() {
        return true;
    }
}

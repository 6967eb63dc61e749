/*
 * run reads the disk safe's devices, then vacuums each device's block store in turn, checking for
 * a stop or cancel before each one. A device that fails gets an alert and marks the run ERROR, but
 * the remaining devices are still vacuumed. If the devices cannot be read at all, the run ends at
 * once as ERROR.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.disksafe.blockstore.BlockStoreException;
import com.dalralin.backup.server.disksafe.blockstore.DiskSafeBlockStore;
import com.dalralin.backup.server.disksafe.blockstore.VacuumCursor;
import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.facade.DiskSafeException;
import com.dalralin.backup.server.facade.DiskSafeFacade;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.DiskSafeTaskInstance;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;

import java.util.List;

import mazz.i18n.annotation.I18NMessage;

/**
 * Gives the free pages of each block store of the disk safe back to the file system, a few pages at a step.
 */
public class VacuumTask extends BaseTask {
    private static final long serialVersionUID = 1L;

    /** the pages freed at each step of a vacuum */
    public static final int VACUUM_STEP_PAGES = 1024;

    @I18NMessage("Could not vacuum the disk safe")
    public static final String COULD_NOT_VACUUM_DISK_SAFE = "Alerts.Main.could-not-vacuum-disk-safe";

    @I18NMessage("Vacuum failed on device ''{0}''")
    public static final String VACUUM_FAILED_ON_DEVICE = "Errors.Main.vacuum-failed-on-device";

    public VacuumTask(TaskExecutionContext ctx) {
        super(ctx);
    }

    public void run() throws InterruptedException {
        setUp();
        // The task instance must be a DiskSafeTaskInstance, or this cast throws
        // ClassCastException.
        DiskSafePointer pointer = ((DiskSafeTaskInstance) ctx.getTaskInstance()).getDiskSafePointer();
        List<Device> devices;
        try {
            devices = DiskSafeFacade.getDevices(pointer);
        } catch (DiskSafeException e) {
            alertErrorWithException(e, COULD_NOT_VACUUM_DISK_SAFE, DiskSafeFacade.COULD_NOT_READ_DISK_SAFE_METADATA, pointer.getDiskSafePath());
            ctx.setState(TaskState.ERROR);
            return;
        }

        for (Device device : devices) {
            checkInterrupt();
            try {
                // vacuum closes the store it is handed; if open itself throws, there is no store
                // to close.
                vacuum(DiskSafeBlockStore.open(DiskSafeFacade.getBlockStoreFile(pointer, device)));
            } catch (BlockStoreException e) {
                alertErrorWithException(e, COULD_NOT_VACUUM_DISK_SAFE, VACUUM_FAILED_ON_DEVICE, device.getUniqueID());
                // ERROR is never reset, so one failed device leaves the whole run as ERROR.
                ctx.setState(TaskState.ERROR);
            }
        }
    }

    /** vacuums the store step by step until no free page is left (or a step frees none), then closes it */
    private void vacuum(DiskSafeBlockStore store) throws BlockStoreException, InterruptedException {
        try {
            boolean freed = true;
            // freed guards against looping forever: if a step's cursor frees nothing while free
            // pages are still counted, freed stays false and the loop ends.
            while (freed && store.getFreeListCount() > 0) {
                freed = false;
                VacuumCursor cursor = store.startVacuum(VACUUM_STEP_PAGES);
                try {
                    while (cursor.continueVacuum()) {
                        freed = true;
                        // The interrupt is checked after each cursor step, and the finally blocks
                        // close the cursor and the store before the exception leaves run.
                        checkInterrupt();
                    }
                } finally {
                    cursor.close();
                }
            }
        } finally {
            // A BlockStoreException from here reaches run's catch for this device, while an
            // InterruptedException ends run.
            store.close();
        }
    }

    public boolean scheduleable() {
        return true;
    }
}

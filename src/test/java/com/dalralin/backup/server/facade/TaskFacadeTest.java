/*
 * Runs TaskFacade against a single Derby database and a running task scheduler that all tests in
 * the class share, set up once before the class and stopped in reverse order after it. A single
 * agent is stored at class start. Each test makes its own disk safe directory and policy, so tests
 * can run in any order. Policies are created and edited through DPPInfo, and results are checked
 * on the stored TaskSchedule, TaskInstance and disk safe metadata. Runs started on the pool are
 * awaited by polling for TaskExecutionContext rows that have a completion time.
 */
package com.dalralin.backup.server.facade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.TaskSchedulerWrapper;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.task.BareMetalRestoreSpec;
import com.dalralin.backup.server.task.BareMetalRestoreTask;
import com.dalralin.backup.server.task.DataProtectionPolicySpec;
import com.dalralin.backup.server.task.DataProtectionPolicyTask;
import com.dalralin.backup.server.task.DatabaseRestoreSpec;
import com.dalralin.backup.server.task.DatabaseRestoreTask;
import com.dalralin.backup.server.task.FileRestoreSpec;
import com.dalralin.backup.server.task.FileRestoreTask;
import com.dalralin.backup.server.task.VacuumTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TaskFacade's task jobs on a real database, with the scheduler running. */
public class TaskFacadeTest {
    /**
     * Holds the database and every disk safe directory for the whole class.
     */
    private static File tmp;
    /**
     * The stored agent that every pointer and policy refers to.
     */
    private static Agent agent;

    @BeforeClass
    public static void start() throws Exception {
        tmp = Files.createTempDirectory("tasks").toFile();
        DerbyWrapper.getInstance().setDataPath(tmp.getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        TaskSchedulerWrapper.getInstance().start();
        agent = EntityManagerFacade.mergePOJO(new Agent("localhost", "agent"));
    }

    @AfterClass
    public static void stop() throws Exception {
        TaskSchedulerWrapper.getInstance().shutdown();
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /** a stored, open disk safe pointer to a new directory (or to a missing one) */
    private static DiskSafePointer diskSafe(boolean exists) throws Exception {
        // nanoTime keeps each directory name unique in the shared folder. When exists is false,
        // the directory is never made, but the pointer is still stored as open.
        File dir = new File(tmp, "ds-" + System.nanoTime());
        if (exists)
            dir.mkdirs();
        DiskSafePointer pointer = new DiskSafePointer(dir.getPath(), agent);
        pointer.setOpen(true);
        return EntityManagerFacade.mergePOJO(pointer);
    }

    /**
     * Builds an enabled policy with a recovery point limit of 7. The crontab text goes through
     * CrontabEntry, so it must parse.
     */
    private static DPPInfo policy(String name, DiskSafePointer pointer, FrequencyType frequency, String crontab) throws Exception {
        DPPInfo dppi = new DPPInfo();
        dppi.setName(name);
        dppi.setAgent(agent);
        dppi.setPointer(pointer);
        dppi.setEnabled(true);
        dppi.setRecoveryPointLimit(7);
        dppi.setFrequencyType(frequency);
        dppi.setCrontabEntry(new CrontabEntry(crontab));
        return dppi;
    }

    private static TaskSchedule schedule(DPPInfo dppi) {
        return EntityManagerFacade.findPOJO(TaskSchedule.class, dppi.getTaskScheduleID());
    }

    /** the first run of a task of the class once it has ended */
    private static TaskExecutionContext ended(Class<? extends Task> taskClass) throws Exception {
        // Polls up to 300 times at 100 ms, about 30 s. Only the first run returned for the class
        // is checked, so a second run of the same class would not be awaited.
        for (int i = 0; i < 300; i++) {
            List<TaskExecutionContext> runs = EntityManagerFacade.findPOJOByQueryParameter(TaskExecutionContext.class,
                    new QueryParameter<Class<?>>("taskClass", "taskClass", taskClass, QueryComparisonOperator.EQUAL));
            if (!runs.isEmpty() && runs.get(0).getCompletionTime() != null)
                return runs.get(0);
            Thread.sleep(100);
        }
        // fail throws, so the null return is never reached.
        fail("no ended run of " + taskClass.getSimpleName());
        return null;
    }

    @Test
    public void policyIsCreatedAndEditedWithItsScheduleSpecAndDiskSafeMetadata() throws Exception {
        DiskSafePointer pointer = diskSafe(true);
        // "0 0 3 * * ? *" fires at 03:00 each day, so the next execution time has to be in the
        // future.
        DPPInfo created = TaskFacade.createDataProtectionPolicy(policy("daily", pointer, FrequencyType.DAILY, "0 0 3 * * ? *"), null, null, null);
        assertTrue(created.getNextExecutionTime().after(new Date()));
        TaskInstance instance = EntityManagerFacade.findPOJO(TaskInstance.class, created.getTaskInstanceID());
        // The policy spec is saved in the instance's data under "dataProtectionPolicySpec", with
        // the limit taken from DPPInfo.
        assertEquals(Integer.valueOf(7), ((DataProtectionPolicySpec) TaskFacade.getTaskInstanceDataValue(instance, "dataProtectionPolicySpec")).getRecoveryPointLimit());
        Properties metadata = DiskSafeFacade.loadMetadata(pointer);
        // Creating the policy writes its instance id into the disk safe's metadata.
        assertEquals(instance.getId().toString(), metadata.getProperty(DiskSafeFacade.LAST_ASSOCIATED_POLICY_ID));

        DPPInfo edit = policy("on demand", pointer, FrequencyType.NOW, FrequencyType.getNOWCrontabString());
        // Using the same instance id makes this an edit of the existing policy, not a new one.
        edit.setTaskInstanceID(created.getTaskInstanceID());
        edit.setRecoveryPointLimit(3);
        DPPInfo edited = TaskFacade.editDataProtectionPolicy(edit, null, null, null);
        assertEquals("on demand", edited.getName());
        // A NOW schedule is given no next execution time.
        assertNull(schedule(edited).getNextExecutionTime());
        assertEquals(Integer.valueOf(3), edited.getRecoveryPointLimit());
        assertEquals("on demand", DiskSafeFacade.loadMetadata(pointer).getProperty(DiskSafeFacade.LAST_ASSOCIATED_POLICY_NAME));
    }

    @Test
    public void anEditedScheduleGetsTheNextTimeOfItsNewEntryAndADisabledOneNone() throws Exception {
        DiskSafePointer pointer = diskSafe(true);
        // The first entry fires at 02:30, 03:30, 04:30 and 22:30 each day. The edit has to drop
        // its timing completely.
        DPPInfo created = TaskFacade.createDataProtectionPolicy(policy("edited", pointer, FrequencyType.DAILY, "0 30 2-4,22 ? * ? *"), null, null, null);
        DPPInfo edit = policy("edited", pointer, FrequencyType.WEEKLY, "0 15 6 ? * 2,4,6 *");
        edit.setTaskInstanceID(created.getTaskInstanceID());
        // Taken before the edit, so the expected time is computed from the same starting point the
        // facade used.
        Date before = new Date();
        DPPInfo edited = TaskFacade.editDataProtectionPolicy(edit, null, null, null);
        // 06:15 on days 2, 4 and 6 of the week: the first such time after the edit.
        Date expected = new CrontabEntry("0 15 6 ? * 2,4,6 *").getNextTimeAfter(before);
        assertEquals(expected, schedule(edited).getNextExecutionTime());
        assertEquals(expected, edited.getNextExecutionTime());

        edit.setEnabled(false);
        // Disabling the policy clears its next execution time.
        assertNull(TaskFacade.editDataProtectionPolicy(edit, null, null, null).getNextExecutionTime());
    }

    @Test
    public void policyOnAnOpenDiskSafeWithoutItsDirectoryFails() throws Exception {
        try {
            // The pointer is open but its directory is missing, so saving the policy details to
            // metadata fails.
            TaskFacade.createDataProtectionPolicy(policy("lost", diskSafe(false), FrequencyType.DAILY, "0 0 3 * * ? *"), null, null, null);
            fail();
        } catch (TaskException e) {
            assertEquals(TaskFacade.COULD_NOT_SAVE_DETAILS_TO_METADATA, e.getMessageKey());
            // The metadata error is kept as the cause of the TaskException.
            assertTrue(e.getCause() instanceof DiskSafeException);
        }
    }

    @Test
    public void eachScheduleMethodRunsItsTaskOnThePool() throws Exception {
        DiskSafePointer pointer = diskSafe(true);
        TaskFacade.scheduleRestore(agent, pointer, new FileRestoreSpec());
        // Each schedule call starts a run on the pool at once, without going through a crontab
        // schedule.
        TaskFacade.scheduleVacuum(pointer);
        DatabaseRestoreSpec dbSpec = new DatabaseRestoreSpec();
        dbSpec.setDiskSafePointer(pointer);
        TaskFacade.scheduleDatabaseRestore(dbSpec);
        BareMetalRestoreSpec bmrSpec = new BareMetalRestoreSpec();
        bmrSpec.setDiskSafePointer(pointer);
        TaskFacade.scheduleBareMetalRestore(bmrSpec);

        // The vacuum of an empty disk safe finishes without error.
        assertEquals(TaskState.FINISHED, ended(VacuumTask.class).getState());
        for (Class<? extends Task> standIn : List.of(FileRestoreTask.class, DatabaseRestoreTask.class, BareMetalRestoreTask.class)) {
            TaskExecutionContext run = ended(standIn);
            // Each restore task starts, ends in ERROR, and leaves exactly one alert, whose key
            // carries the suffix checked here.
            assertEquals(TaskState.ERROR, run.getState());
            assertNotNull(run.getStartTime());
            List<TaskAlert> alerts = TaskFacade.getAlerts(run);
            assertEquals(1, alerts.size());
            assertTrue(alerts.get(0).getAlertKey().endsWith("-stand-in"));
        }
        TaskExecutionContext restore = ended(FileRestoreTask.class);
        // The restore spec passed to scheduleRestore is saved in the run's context data under
        // "fileRestoreSpec".
        assertTrue(TaskFacade.getTaskExecutionContextData(restore, "fileRestoreSpec") instanceof FileRestoreSpec);
        assertFalse(TaskFacade.isTaskRunning(restore.getTaskInstance()));
    }

    @Test
    public void disableAndEnableChangeTheScheduleAndItsInstance() throws Exception {
        DPPInfo dppi = TaskFacade.createDataProtectionPolicy(policy("toggled", diskSafe(true), FrequencyType.DAILY, "0 0 3 * * ? *"), null, null, null);
        // Disabling the schedule also disables its task instance.
        TaskSchedule disabled = TaskFacade.disableTask(schedule(dppi));
        assertFalse(schedule(dppi).getEnabled());
        assertFalse(EntityManagerFacade.findPOJO(TaskInstance.class, dppi.getTaskInstanceID()).getEnabled());

        TaskSchedule enabled = TaskFacade.enableTask(disabled);
        assertTrue(schedule(dppi).getEnabled());
        assertTrue(EntityManagerFacade.findPOJO(TaskInstance.class, dppi.getTaskInstanceID()).getEnabled());
        // Enabling computes a next execution time again.
        assertNotNull(enabled.getNextExecutionTime());
    }

    @Test
    public void anEnabledMinutelyScheduleIsStartedByTheScheduler() throws Exception {
        // "0 * * ? * * *" fires at second 0 of every minute.
        DPPInfo dppi = TaskFacade.createDataProtectionPolicy(policy("minutely", diskSafe(true), FrequencyType.MINUTELY, "0 * * ? * * *"), null, null, null);
        TaskSchedule ts = schedule(dppi);
        // Moving the next time one second into the past makes the schedule due at once, so the
        // scheduler starts it without a minute's wait.
        ts.setNextExecutionTime(new Date(System.currentTimeMillis() - 1000));
        EntityManagerFacade.mergePOJO(ts);

        TaskExecutionContext run = ended(DataProtectionPolicyTask.class);
        // The run is tied to this schedule, so it is not a run from any other policy.
        assertEquals(ts, run.getTaskSchedule());
        assertEquals(TaskState.ERROR, run.getState());
        ts = schedule(dppi);
        assertNotNull(ts.getLastExecutionTime());
        // After the run, the scheduler records the last execution time and moves the next one into
        // the future.
        assertTrue(ts.getNextExecutionTime().after(new Date()));
    }

    @Test
    public void taskTypeStringNamesEachTaskClassAndRefusesAnUnmappedOne() {
        assertEquals("Vacuum", TaskFacade.getTaskTypeString(VacuumTask.class, Locale.ENGLISH));
        // No mapped task class may get a name that starts with "Labels.".
        for (Class<? extends Task> c : TaskFacade.TASK_NAME_MAP.keySet())
            assertFalse(TaskFacade.getTaskTypeString(c).startsWith("Labels."));
        try {
            // Task itself is not in TASK_NAME_MAP, so it is rejected with
            // IllegalArgumentException.
            TaskFacade.getTaskTypeString(Task.class);
            fail();
        } catch (IllegalArgumentException e) {
            // refused
        }
    }
}

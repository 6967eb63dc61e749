/*
 * Runs TaskFacade's data calls against an embedded Derby database that is started once for the
 * class, with Hibernate on top. One TaskInstance and its TaskSchedule are stored in start and
 * shared by every test. Each test that needs an execution context makes a fresh one through
 * newContext or stored, so the counts it checks come only from its own rows. Rows are written with
 * EntityManagerFacade.mergePOJO or mergeAllPOJO and read back through TaskFacade, so each test
 * pairs a write with the query that should find it.
 */
package com.dalralin.backup.server.om;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.entity.MergedRecoveryPointState;
import com.dalralin.backup.server.om.pojo.DatabaseRestoreTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPoint;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPointID;
import com.dalralin.backup.server.om.pojo.RestoreFilesTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.RestoredDatabase;
import com.dalralin.backup.server.om.pojo.RestoredDatabasePK;
import com.dalralin.backup.server.om.pojo.RestoredFile;
import com.dalralin.backup.server.om.pojo.RestoredStoredProcedure;
import com.dalralin.backup.server.om.pojo.RestoredTable;
import com.dalralin.backup.server.om.pojo.RestoredView;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.task.FileRestoreTask;

import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** TaskFacade's data calls on a real Derby database. */
public class TaskDataPersistenceTest {
    /**
     * Shared by all tests of the class and stored once in start, so task instance data set by one
     * test stays on it for the others.
     */
    private static TaskInstance instance;
    private static TaskSchedule schedule;

    @BeforeClass
    public static void start() throws Exception {
        // The data path is set before Derby starts, and Hibernate is started after Derby is up. A
        // new temp directory gives each run its own database.
        DerbyWrapper.getInstance().setDataPath(Files.createTempDirectory("persistence").toString());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        instance = new TaskInstance();
        instance.setName("restore");
        instance.setTaskClass(FileRestoreTask.class);
        schedule = new TaskSchedule();
        schedule.setTaskInstance(instance);
        // The instance is merged before the schedule that points to it.
        EntityManagerFacade.mergePOJO(instance);
        EntityManagerFacade.mergePOJO(schedule);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Shuts down in the reverse order of start.
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /**
     * Merges the context and hands back the same object, typed as the caller's subclass, so
     * callers such as the database test keep the subclass type.
     */
    private static <T extends TaskExecutionContext> T stored(T context) throws PersistenceException {
        EntityManagerFacade.mergePOJO(context);
        return context;
    }

    private static TaskExecutionContext newContext() throws PersistenceException {
        return stored(new RestoreFilesTaskExecutionContext(instance, schedule));
    }

    @Test
    public void taskInstanceDataIsSetReadRemovedAndMapped() throws Exception {
        TaskFacade.setTaskInstanceData(instance, "a", "first");
        TaskFacade.setTaskInstanceData(instance, "b", 5);
        // Setting key a a second time replaces its value rather than adding an entry, as the
        // two-entry map below shows.
        TaskFacade.setTaskInstanceData(instance, "a", "second");
        assertEquals("second", TaskFacade.getTaskInstanceDataValue(instance, "a"));
        Map<String, Serializable> expected = new HashMap<String, Serializable>();
        expected.put("a", "second");
        expected.put("b", 5);
        assertEquals(expected, TaskFacade.getTaskInstanceDataMap(instance));

        TaskFacade.removeTaskInstanceData(instance, "b");
        assertNull(TaskFacade.getTaskInstanceDataValue(instance, "b"));
        // After b is removed, only a is left.
        assertEquals(1, TaskFacade.getAllTaskInstanceData(instance).size());
    }

    @Test
    public void contextDataIsPutAndRead() throws Exception {
        TaskExecutionContext context = newContext();
        TaskFacade.putTaskExecutionContextData(context, "k", 1L);
        // The second put on k replaces the first, so k reads 2.
        TaskFacade.putTaskExecutionContextData(context, "k", 2L);
        TaskFacade.putTaskExecutionContextData(context, "m", "text");
        assertEquals(2L, TaskFacade.getTaskExecutionContextData(context, "k"));
        Map<String, Serializable> expected = new HashMap<String, Serializable>();
        expected.put("k", 2L);
        expected.put("m", "text");
        assertEquals(expected, TaskFacade.getTaskExecutionContextDataMap(context));
        // A new context starts with an empty data map, because data is kept per context.
        assertTrue(TaskFacade.getTaskExecutionContextDataMap(newContext()).isEmpty());
    }

    @Test
    public void alertKeepsItsLogMessagesInOrder() throws Exception {
        TaskExecutionContext context = newContext();
        // A fresh context has no alerts yet.
        assertFalse(TaskFacade.hasAlerts(context));
        TaskAlert alert = TaskFacade.newAlert(context, "Errors.Main.test-alert", "param");
        // Messages are listed in the order they were added to the alert: the ERROR one first, then
        // the INFO one.
        TaskFacade.addAlertLogMessage(alert, TaskFacade.newERRORLogMessage(context, "Errors.Main.one"));
        TaskFacade.addAlertLogMessage(alert, TaskFacade.newINFOLogMessage(context, "Messages.Main.two", 2));

        List<String> keys = new ArrayList<String>();
        for (TaskLogMessage message : TaskFacade.getAlertLogMessages(alert)) {
            keys.add(message.getMessageKey());
        }
        assertEquals(Arrays.asList("Errors.Main.one", "Messages.Main.two"), keys);
        assertEquals(Integer.valueOf(1), TaskFacade.getTaskAlertCount(context));
        assertTrue(TaskFacade.hasAlerts(context));
        // containsAlertWithKey returns the alert stored under the given key, or null when no alert
        // has that key.
        assertEquals(alert.getId(), TaskFacade.containsAlertWithKey(context, "Errors.Main.test-alert").getId());
        assertNull(TaskFacade.containsAlertWithKey(context, "Errors.Main.other"));
        assertEquals(alert.getId(), TaskFacade.getAlerts(context).get(0).getId());
    }

    @Test
    public void restoredFileKeysAreFilteredBySuccess() throws Exception {
        TaskExecutionContext context = newContext();
        EntityManagerFacade.mergeAllPOJO(Arrays.asList(new RestoredFile(context, "/ok1", true),
                new RestoredFile(context, "/failed", false), new RestoredFile(context, "/ok2", true)));
        // This successful file belongs to another context, so it must not be returned for this
        // one.
        EntityManagerFacade.mergePOJO(new RestoredFile(newContext(), "/other", true));

        // The two flags pick successful and failed files. With true, false the result is /ok1 and
        // /ok2; with false, true it is /failed; with true, true it is all three files of this
        // context.
        assertEquals(Arrays.asList("/ok1", "/ok2"), paths(TaskFacade.getRestoredFilesPrimaryKeys(context, true, false)));
        assertEquals(Arrays.asList("/failed"), paths(TaskFacade.getRestoredFilesPrimaryKeys(context, false, true)));
        assertEquals(3, TaskFacade.getRestoredFilesPrimaryKeys(context, true, true).size());
    }

    private static List<String> paths(List<Long> keys) {
        List<String> paths = new ArrayList<String>();
        for (Long key : keys) {
            paths.add(TaskFacade.getRestoredFile(key).getPath());
        }
        // Sorted by path, so the assertion does not depend on the order in which the keys come
        // back.
        paths.sort(null);
        return paths;
    }

    @Test
    public void mergedRecoveryPointKeysComeInCreationOrder() throws Exception {
        TaskExecutionContext context = newContext();
        long now = System.currentTimeMillis();
        // Points are merged in the order 7, 3, 5 with dates now+2000, now and now+1000. The
        // expected list 3, 5, 7 follows the dates, not the merge order.
        MergedRecoveryPoint finished = TaskFacade.newMergedRecoveryPoint(context, 5L, new Date(now + 1000));
        finished.setState(MergedRecoveryPointState.FINISHED);
        EntityManagerFacade.mergeAllPOJO(Arrays.asList(TaskFacade.newMergedRecoveryPoint(context, 7L, new Date(now + 2000)),
                TaskFacade.newMergedRecoveryPoint(context, 3L, new Date(now)), finished));

        assertEquals(Arrays.asList(3L, 5L, 7L), recoveryPoints(TaskFacade.getMergedRecoveryPointsPrimaryKeys(context.getId())));
        // Only the point set to FINISHED matches the list of FINISHED and ERROR states.
        assertEquals(Arrays.asList(5L), recoveryPoints(TaskFacade.getMergedRecoveryPointsPrimaryKeys(context.getId(),
                Arrays.asList(MergedRecoveryPointState.FINISHED, MergedRecoveryPointState.ERROR))));
    }

    private static List<Long> recoveryPoints(List<MergedRecoveryPointID> keys) {
        List<Long> ids = new ArrayList<Long>();
        for (MergedRecoveryPointID key : keys) {
            // Loads each point by its key and keeps its recovery point number, so the order of the
            // keys is kept.
            ids.add(TaskFacade.getMergedRecoveryPoint(key).getId().getRecoveryPointID());
        }
        return ids;
    }

    @Test
    public void restoredDatabaseKeepsItsTablesViewsAndProcedures() throws Exception {
        // A database-restore context, which the RestoredDatabase rows below are tied to.
        DatabaseRestoreTaskExecutionContext context = stored(new DatabaseRestoreTaskExecutionContext(instance, schedule));
        RestoredDatabase database = new RestoredDatabase(context, "sales");
        // The database is merged in the same batch as its two tables, its view and its procedure.
        EntityManagerFacade.mergeAllPOJO(Arrays.asList(database, new RestoredTable(database, "orders"),
                new RestoredTable(database, "items"), new RestoredView(database, "totals"),
                new RestoredStoredProcedure(database, "refresh")));

        List<RestoredDatabasePK> ids = TaskFacade.getRestoredDatabaseIDs(context);
        assertEquals(1, ids.size());
        RestoredDatabase read = TaskFacade.getRestoredDatabases(ids).get(0);
        assertEquals("sales", read.getId().getDatabaseName());
        // Each child list is read in two steps: first the IDs for the database, then the rows for
        // those IDs.
        assertEquals(2, TaskFacade.getRestoredTables(TaskFacade.getRestoredTableIDs(read)).size());
        assertEquals("totals", TaskFacade.getRestoredViews(TaskFacade.getRestoredViewIDs(read)).get(0).getId().getViewName());
        assertEquals("refresh", TaskFacade.getRestoredStoredProcedures(TaskFacade.getRestoredStoredProcedureIDs(read))
                .get(0).getId().getProcedureName());
    }

    @Test
    public void failedMergeRaisesPersistenceException() throws Exception {
        // 5000 characters are more than the path column holds, so the merge must fail, and the
        // test expects that failure as a PersistenceException.
        char[] longPath = new char[5000];
        Arrays.fill(longPath, 'x');
        try {
            EntityManagerFacade.mergePOJO(new RestoredFile(newContext(), new String(longPath), true));
            fail("a path longer than its column was stored");
        } catch (PersistenceException expected) {
        }
    }
}

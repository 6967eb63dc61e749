package com.dalralin.backup.server.task.scheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.backup.server.facade.TaskException;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryOrderByType;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.task.BaseTask;

import java.io.Serializable;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Task runs on the execution pool: their final states, alerts and order. */
public class TaskRunnerTest {
    private static TaskExecutionPool pool;
    private static TaskScheduler scheduler;

    @BeforeClass
    public static void start() throws Exception {
        DerbyWrapper.getInstance().setDataPath(Files.createTempDirectory("runner").toString());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        // Shared pool of two threads behind the scheduler the other tests use.
        pool = TaskExecutionPool.createPool(2);
        scheduler = new TaskScheduler(pool);
    }

    @AfterClass
    public static void stop() throws Exception {
        // shutdownNow ends any run still on the shared pool before the database goes down.
        pool.shutdownNow();
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    public static class FailingTask extends BaseTask {
        public FailingTask(TaskExecutionContext ctx) {
            super(ctx);
        }

        public void run() {
            setUp();
            // Throws after setUp; the runner ends the run in ERROR with a TASK_FAILED alert whose
            // message data holds "boom".
            throw new IllegalStateException("boom");
        }

        public boolean scheduleable() {
            return true;
        }
    }

    public static class BlockingTask extends BaseTask {
        public BlockingTask(TaskExecutionContext ctx) {
            super(ctx);
        }

        public void run() throws InterruptedException {
            setUp();
            // The loop ends only by an exception, from checkInterrupt or an interrupted sleep;
            // cancelling and shutting down end it that way.
            while (true) {
                checkInterrupt();
                Thread.sleep(10);
            }
        }

        public boolean scheduleable() {
            return true;
        }
    }

    public static class AlertingTask extends FailingTask {
        public AlertingTask(TaskExecutionContext ctx) {
            super(ctx);
        }

        public void run() {
            setUp();
            // Two warnings under one alert key make one alert with two messages, so the run has
            // two alerts in all.
            assureAlertWarn("Alerts.warn", "Warnings.one");
            assureAlertWarn("Alerts.warn", "Warnings.two", "x");
            // The error's message data holds the given parameter followed by the exception's
            // message.
            alertErrorWithException(new Exception("cause"), "Alerts.error", "Errors.one", "p");
            setContextData("key", "value");
            // Saved so the key is stored with the run.
            saveTaskExecutionContext();
        }
    }

    /** disables its own schedule while the scheduler creates it, between the scheduler's read and its writes */
    public static class SelfDisablingTask extends FailingTask {
        public SelfDisablingTask(TaskExecutionContext ctx) throws TaskException {
            super(ctx);
            // The disable lands after the scheduler has read the schedule and before it writes it
            // back.
            TaskFacade.disableTask(ctx.getTaskSchedule());
        }
    }

    private static TaskSchedule schedule(Class<? extends Task> taskClass, int priority) throws Exception {
        TaskInstance instance = new TaskInstance();
        instance.setTaskClass(taskClass);
        TaskSchedule schedule = new TaskSchedule();
        schedule.setTaskInstance(EntityManagerFacade.mergePOJO(instance));
        schedule.setPriority(priority);
        return EntityManagerFacade.mergePOJO(schedule);
    }

    /** the runs of the schedule, oldest first, once n of them are in the given state (null: ended) */
    private static List<TaskExecutionContext> runs(TaskSchedule schedule, int n, TaskState state) throws Exception {
        // Polls up to 300 times, 50 ms apart (about 15 seconds). Runs sort by start time, so index
        // 0 is the first run.
        for (int i = 0; i < 300; i++) {
            List<TaskExecutionContext> runs = EntityManagerFacade.findPOJOByQueryParameters(TaskExecutionContext.class, QueryLogicalOperator.AND,
                    Collections.<QueryParameter>singletonList(new QueryParameter<TaskSchedule>("taskSchedule", "taskSchedule", schedule, QueryComparisonOperator.EQUAL)),
                    QueryOrderByType.ASCENDING, "startTime");
            if (runs.size() == n && runs.stream().allMatch(r -> state == null ? r.getCompletionTime() != null : r.getState() == state))
                return runs;
            Thread.sleep(50);
        }
        fail("runs did not end");
        return null;
    }

    @Test
    public void aTaskThatThrowsEndsInErrorWithAnAlert() throws Exception {
        TaskSchedule schedule = schedule(FailingTask.class, 0);
        scheduler.queueTask(schedule);
        TaskExecutionContext run = runs(schedule, 1, null).get(0);
        assertEquals(TaskState.ERROR, run.getState());
        TaskAlert alert = TaskFacade.getAlerts(run).get(0);
        assertEquals(TaskRunner.TASK_FAILED, alert.getAlertKey());
        assertTrue(TaskFacade.getAlertLogMessages(alert).get(0).getMessageData()[0].toString().contains("boom"));
    }

    @Test
    public void alertsAreStoredWithTheirMessagesAndTheRunKeepsItsData() throws Exception {
        TaskSchedule schedule = schedule(AlertingTask.class, 0);
        scheduler.queueTask(schedule);
        TaskExecutionContext first = runs(schedule, 1, null).get(0);
        assertEquals(TaskState.FINISHED, first.getState());
        assertEquals("value", TaskFacade.getTaskExecutionContextData(first, "key"));
        List<TaskAlert> alerts = TaskFacade.getAlerts(first);
        assertEquals(2, alerts.size());
        List<TaskLogMessage> warnings = TaskFacade.getAlertLogMessages(TaskFacade.containsAlertWithKey(first, "Alerts.warn"));
        assertEquals(2, warnings.size());
        assertEquals("Warnings.two", warnings.get(1).getMessageKey());
        assertArrayEquals(new Serializable[] { "p", "cause" },
                TaskFacade.getAlertLogMessages(TaskFacade.containsAlertWithKey(first, "Alerts.error")).get(0).getMessageData());

        // a later run knows when the schedule ran before
        scheduler.queueTask(EntityManagerFacade.findPOJO(TaskSchedule.class, schedule.getId()));
        TaskExecutionContext second = runs(schedule, 2, null).get(1);
        assertTrue(TaskFacade.getTaskExecutionContextData(second, "previousExecutionTime") != null);
    }

    @Test
    public void aDisableThatLandsWhileTheSchedulerQueuesTheScheduleStays() throws Exception {
        TaskSchedule schedule = schedule(SelfDisablingTask.class, 0);
        // A seven-field cron entry firing at second 0 of every minute; a next time a second in the
        // past makes it due now.
        schedule.setCrontabEntry(new CrontabEntry("0 * * ? * * *"));
        schedule.setNextExecutionTime(new Date(System.currentTimeMillis() - 1000));
        EntityManagerFacade.mergePOJO(schedule);

        scheduler.queueDueTasks();
        TaskSchedule stored = EntityManagerFacade.findPOJO(TaskSchedule.class, schedule.getId());
        // The disable outlasts the scheduler's writes: no next time is set, though the last
        // execution is still recorded.
        assertFalse(stored.getEnabled());
        assertFalse(stored.getTaskInstance().getEnabled());
        assertNull(stored.getNextExecutionTime());
        assertNotNull(stored.getLastExecutionTime());
    }

    @Test
    public void cancelledAndStoppedTasksEndSo() throws Exception {
        // Own pool and scheduler, so shutdownNow here leaves the shared pool running. Two threads
        // let both blocking runs be RUNNING together.
        TaskExecutionPool own = TaskExecutionPool.createPool(2);
        TaskScheduler ownScheduler = new TaskScheduler(own);
        TaskSchedule cancelled = schedule(BlockingTask.class, 0);
        TaskSchedule stopped = schedule(BlockingTask.class, 0);
        ownScheduler.queueTask(cancelled);
        ownScheduler.queueTask(stopped);
        TaskExecutionContext run = runs(cancelled, 1, TaskState.RUNNING).get(0);
        runs(stopped, 1, TaskState.RUNNING);
        // The scheduler still holds the instance while its run is active.
        assertTrue(ownScheduler.containsInstance(cancelled.getTaskInstance()));

        // cancelTask ends a run as CANCELLED; shutdownNow ends one as STOPPED.
        assertTrue(own.cancelTask(run));
        assertEquals(TaskState.CANCELLED, runs(cancelled, 1, null).get(0).getState());
        own.shutdownNow();
        assertEquals(TaskState.STOPPED, runs(stopped, 1, null).get(0).getState());
    }

    /**
     * A runner built directly, with nothing stored, used only to compare priorities.
     */
    private static TaskRunner runner(int priority) {
        TaskInstance instance = new TaskInstance();
        instance.setTaskClass(FailingTask.class);
        TaskSchedule schedule = new TaskSchedule();
        schedule.setPriority(priority);
        return new TaskRunner(new FailingTask(new TaskExecutionContext(instance, schedule)));
    }

    @Test
    public void thePoolGrowsToAThreadCountAboveItsMaximum() {
        TaskExecutionPool own = TaskExecutionPool.createPool(1);
        // 3 is above the 1 the pool was made with; the core size follows the new count.
        own.setThreadCount(3);
        assertEquals(3, own.getThreadCount());
        assertEquals(3, own.getCorePoolSize());
        own.shutdownNow();
    }

    @Test
    public void runnersAreOrderedByTheirSchedulesPriority() {
        // Higher priority sorts first: a priority 9 runner compares below a priority 1 runner.
        assertTrue(TaskRunner.priorityComparator.compare(runner(9), runner(1)) < 0);
        assertTrue(TaskRunner.priorityComparator.compare(runner(1), runner(9)) > 0);
    }
}

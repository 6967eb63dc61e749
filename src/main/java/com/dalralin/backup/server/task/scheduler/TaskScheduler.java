package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * Queues tasks on the execution pool, and from its own thread the scheduled tasks whose time has come.
 */
public class TaskScheduler {
    private static final Logger log = LoggerFactory.getLogger(TaskScheduler.class);

    @I18NMessage("Could not queue task schedule ''{0}''")
    public static final String COULD_NOT_QUEUE_TASK_SCHEDULE = "Errors.Main.could-not-queue-task-schedule";

    @I18NMessage("Could not start the scheduled tasks")
    public static final String COULD_NOT_START_SCHEDULED_TASKS = "Errors.Main.could-not-start-scheduled-tasks";

    /** how often the scheduling thread looks for schedules whose time has come */
    public static final long POLL_MILLIS = 3000L;

    /**
     * The most shutdown() waits for the pool's tasks after stopping them.
     */
    public static final long SHUTDOWN_WAIT_SECONDS = 30L;

    /*
     * the scheduler writes only the run times to the stored row, so that a disable or an edit that lands
     * between its read and its write stays; a disabled schedule gets no next time
     */
    private static final String SET_LAST_EXECUTION_TIME = "update TaskSchedule set lastExecutionTime = :time where id = :id";
    private static final String SET_NEXT_EXECUTION_TIME = "update TaskSchedule set nextExecutionTime = :time where id = :id and enabled = true";

    private final TaskExecutionPool pool;
    private Thread thread;

    public TaskScheduler(TaskExecutionPool pool) {
        this.pool = pool;
    }

    /** runs the schedule's task now: its run is stored, then queued on the pool */
    public void queueTask(TaskSchedule schedule) {
        TaskInstance instance = schedule.getTaskInstance();
        TaskExecutionContext ctx = TaskExecutionContextFactory.getTaskExecutionContext(instance, schedule);
        try {
            // The task class needs a public constructor taking a TaskExecutionContext; without one
            // the schedule is logged and not queued.
            Task task = instance.getTaskClass().getConstructor(TaskExecutionContext.class).newInstance(ctx);

            // Read before it is overwritten, so the task can learn when it last ran.
            Date previousExecutionTime = schedule.getLastExecutionTime();
            schedule.setLastExecutionTime(new Date());
            // The run time is stored before the task is queued; if storing fails, nothing is
            // queued.
            EntityManagerFacade.executeUpdate(SET_LAST_EXECUTION_TIME, "time", schedule.getLastExecutionTime(), "id", schedule.getId());
            EntityManagerFacade.mergePOJO(ctx);
            // A first run has no previous time, so no entry is put.
            if (previousExecutionTime != null)
                TaskFacade.putTaskExecutionContextData(ctx, "previousExecutionTime", previousExecutionTime);

            pool.execute(new TaskRunner(task));
        } catch (PersistenceException e) {
            log.error(e, COULD_NOT_QUEUE_TASK_SCHEDULE, schedule.getId());
        } catch (ReflectiveOperationException e) {
            log.error(e, COULD_NOT_QUEUE_TASK_SCHEDULE, schedule.getId());
        }
    }

    public boolean containsInstance(TaskInstance instance) {
        return pool.containsInstance(instance);
    }

    public Task getTask(TaskExecutionContext context) {
        return pool.getTask(context);
    }

    /** queues the enabled schedules whose next time has come (unless their task is still at work) and sets their next time */
    public void queueDueTasks() {
        Date now = new Date();
        List<QueryParameter> params = new ArrayList<QueryParameter>();
        params.add(new QueryParameter<Boolean>("enabled", "enabled", true, QueryComparisonOperator.EQUAL));
        params.add(new QueryParameter<Date>("nextExecutionTime", "nextExecutionTime", now, QueryComparisonOperator.LESS_THAN_OR_EQUAL));

        for (TaskSchedule schedule : EntityManagerFacade.findPOJOByQueryParameters(TaskSchedule.class, QueryLogicalOperator.AND, params)) {
            // A task still in the pool is skipped, but its next time still moves on below, so the
            // missed run is not made up later.
            if (!containsInstance(schedule.getTaskInstance()))
                queueTask(schedule);
            try {
                // The next time is counted from now, not from the old next time, so a schedule
                // several periods overdue runs once.
                EntityManagerFacade.executeUpdate(SET_NEXT_EXECUTION_TIME, "time", schedule.getCrontabEntry().getNextTimeAfter(now), "id", schedule.getId());
            } catch (PersistenceException e) {
                // The next time stays in the past, so the schedule is due again at the next poll
                // and is queued again.
                log.error(e, COULD_NOT_QUEUE_TASK_SCHEDULE, schedule.getId());
            }
        }
    }

    /** starts the scheduling thread */
    public synchronized void start() {
        // A second start while the thread lives does nothing.
        if (thread != null)
            return;
        thread = new Thread("TaskScheduler") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        queueDueTasks();
                    } catch (RuntimeException e) {
                        log.error(e, COULD_NOT_START_SCHEDULED_TASKS);
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the thread; one during a pass is seen
                        // by the loop test.
                        return;
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /** stops the scheduling thread, then the running tasks */
    public synchronized void shutdown() throws InterruptedException {
        if (thread != null) {
            thread.interrupt();
            // Waits for the pass in progress, so no task is queued after the pool is shut down.
            thread.join();
            thread = null;
        }
        pool.shutdownNow();
        // Bounded by SHUTDOWN_WAIT_SECONDS; shutdown returns once that time is up.
        pool.awaitTermination(SHUTDOWN_WAIT_SECONDS, TimeUnit.SECONDS);
    }
}

/*
 * run marks the task's context RUNNING, saves it, runs the task, and then saves a final state
 * based on how the task ended. stopTask and cancelTask record a signal both here and on the
 * context. They interrupt the run's thread only once it has been set with setThread. The done flag
 * is guarded by this object's lock, like signal(), so that no interrupt lands once the run has
 * reached its final save.
 */
package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.om.task.TaskSignal;

import java.util.Comparator;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * Runs a task on a pool thread and keeps the state of its run: running, then finished,
 * stopped, cancelled or failed.
 */
public class TaskRunner implements Runnable {
    private static final Logger log = LoggerFactory.getLogger(TaskRunner.class);

    @I18NMessage("Task failed")
    public static final String TASK_FAILED = "Alerts.Main.task-failed";

    @I18NMessage("Task ended on an unexpected error: {0}")
    public static final String TASK_ENDED_ON_AN_UNEXPECTED_ERROR = "Errors.Main.task-ended-on-an-unexpected-error";

    @I18NMessage("Could not save the state of task ''{0}''")
    public static final String COULD_NOT_SAVE_TASK_STATE = "Errors.Main.could-not-save-task-state";

    /** orders the runners by the priority of their schedules, the highest first */
    public static final Comparator<Runnable> priorityComparator = new Comparator<Runnable>() {
        public int compare(Runnable a, Runnable b) {
            // The arguments are swapped so that higher priorities sort first: with priorities 5
            // and 2, 5 comes before 2. A missing schedule or priority counts as 0.
            return Integer.compare(getPriority(b), getPriority(a));
        }
    };

    private final Task task;
    private Thread thread;
    /**
     * This is volatile because signal() writes it under the lock while run reads it without one.
     */
    private volatile TaskSignal signal;
    private boolean done;

    public TaskRunner(Task task) {
        this.task = task;
    }

    private static int getPriority(Runnable r) {
        // Only TaskRunner instances can be compared; any other Runnable throws ClassCastException
        // here.
        TaskSchedule schedule = ((TaskRunner) r).getTask().getTaskExecutionContext().getTaskSchedule();
        if (schedule == null || schedule.getPriority() == null)
            return 0;
        return schedule.getPriority();
    }

    public void run() {
        TaskState state = null;
        if (signal == null) {
            TaskExecutionContext ctx = task.getTaskExecutionContext();
            ctx.setState(TaskState.RUNNING);
            try {
                save(ctx);
                task.run();
            } catch (InterruptedException e) {
                // A bare thread interrupt with no signal also ends up here and gives STOPPED.
                state = getSignalledState();
            } catch (Throwable t) {
                // a signal's interrupt that lands in a database write ends the run as signalled too
                Thread.interrupted();
                if (signal != null) {
                    state = getSignalledState();
                } else {
                    // Only an unexpected throwable with no signal pending counts as ERROR and
                    // raises a TASK_FAILED alert.
                    state = TaskState.ERROR;
                    alertError(t);
                }
            }
        } else {
            // A signal set before the run starts skips the task entirely and goes straight to
            // STOPPED or CANCELLED.
            state = getSignalledState();
        }

        // the final save must not see the interrupt that stopped the task
        synchronized (this) {
            // done is set before the interrupt flag is cleared, so no interrupt can land between
            // the clear and the save.
            done = true;
        }
        Thread.interrupted();
        TaskExecutionContext ctx = task.getTaskExecutionContext();
        // An explicit end state wins. Otherwise a task still RUNNING or QUEUED becomes FINISHED,
        // while a state the task set itself, such as ERROR from a failed device, is kept.
        if (state != null)
            ctx.setState(state);
        else if (ctx.getState() == TaskState.RUNNING || ctx.getState() == TaskState.QUEUED)
            ctx.setState(TaskState.FINISHED);
        save(ctx);
    }

    private TaskState getSignalledState() {
        // Anything but CANCEL, including no signal at all, counts as STOPPED.
        return signal == TaskSignal.CANCEL ? TaskState.CANCELLED : TaskState.STOPPED;
    }

    private void alertError(Throwable t) {
        TaskExecutionContext ctx = task.getTaskExecutionContext();
        log.error(t, TASK_ENDED_ON_AN_UNEXPECTED_ERROR, t);
        try {
            TaskFacade.addAlertLogMessage(TaskFacade.newAlert(ctx, TASK_FAILED),
                    TaskFacade.newERRORLogMessage(ctx, TASK_ENDED_ON_AN_UNEXPECTED_ERROR, String.valueOf(t)));
        } catch (PersistenceException e) {
            log.error(e, COULD_NOT_SAVE_TASK_STATE, ctx.getId());
        }
    }

    private static void save(TaskExecutionContext ctx) {
        try {
            TaskFacade.save(ctx);
        } catch (PersistenceException e) {
            log.error(e, COULD_NOT_SAVE_TASK_STATE, ctx.getId());
        }
    }

    public Task getTask() {
        return task;
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    /** asks the task to stop and interrupts it */
    public void stopTask() {
        signal(TaskSignal.STOP);
    }

    /** asks the task to cancel and interrupts it; false when it has already ended */
    public boolean cancelTask() {
        TaskState state = task.getTaskExecutionContext().getState();
        // Only a queued or running task can be cancelled, while stopTask makes no such check.
        if (state != TaskState.QUEUED && state != TaskState.RUNNING)
            return false;
        signal(TaskSignal.CANCEL);
        return true;
    }

    private synchronized void signal(TaskSignal taskSignal) {
        signal = taskSignal;
        // The context also gets the signal, which BaseTask.checkInterrupt reads, so the task
        // notices it even if an interrupt is swallowed.
        task.getTaskExecutionContext().setTaskSignal(taskSignal);
        if (thread != null && !done)
            thread.interrupt();
    }
}

package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.om.task.Task;

import java.util.Comparator;

/** SHELL (to be written) */
public class TaskRunner implements Runnable {
    public static final Comparator<Runnable> priorityComparator = (a, b) -> 0;

    private final Task task;
    private Thread thread;

    public TaskRunner(Task task) {
        this.task = task;
    }

    public void run() {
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

    public void stopTask() {
    }

    public boolean cancelTask() {
        return false;
    }
}

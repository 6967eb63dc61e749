/*
 * Runs backup Task objects wrapped in TaskRunner on a fixed-size pool whose waiting jobs are
 * ordered by TaskRunner.priorityComparator. beforeExecute and afterExecute keep runningTasks in
 * step with what worker threads are doing, and lookups by context or instance search both the
 * queue and that list. shutdownNow stops running tasks through TaskRunner.stopTask and hands back
 * the jobs that never started.
 */
package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;

public class TaskExecutionPool extends ThreadPoolExecutor {
	
	private static final Logger logger = LoggerFactory.getLogger(TaskExecutionPool.class);
	
	public static final long IDLE_THREAD_KEEP_ALIVE_SECONDS = 60l;
	
	/**
	 * Written by worker threads in beforeExecute and afterExecute while other threads read it, so
	 * readers copy it to an array before iterating.
	 */
	protected List<TaskRunner> runningTasks = new Vector();

	public static TaskExecutionPool createPool(Integer maxThreads){
		// A PriorityBlockingQueue is unbounded (5 is only its starting capacity), so once all
		// threads are busy, new jobs wait here instead of being rejected.
		PriorityBlockingQueue<Runnable> q = new PriorityBlockingQueue<Runnable>(5, TaskRunner.priorityComparator);
		return new TaskExecutionPool(maxThreads, q);
	}			
	
	
	private TaskExecutionPool(Integer maxThreads, PriorityBlockingQueue<Runnable> q) {
		super(maxThreads, maxThreads, IDLE_THREAD_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, q);
		// With core equal to max, this lets even core threads exit after 60 idle seconds.
		allowCoreThreadTimeOut(true);
	}
	
	/**
	 * Queued runners come first; a runner caught both in the queue and in runningTasks while it
	 * moves is listed once. Every queued item is cast to TaskRunner.
	 */
	private List<TaskRunner> getAllTaskRunners(){
		List<TaskRunner> runners = new ArrayList<TaskRunner>();
		Runnable queuedTasks[] = new Runnable[0];		
		queuedTasks = getQueue().toArray(queuedTasks);
		
		TaskRunner runningTasks[] = new TaskRunner[0];
		runningTasks = this.runningTasks.toArray(runningTasks);
		
		for(Runnable r : queuedTasks){
			runners.add((TaskRunner) r);
		}
		
		for(TaskRunner runner : runningTasks){
			if(runners.contains(runner) == false){
				runners.add(runner);
			}
		}
		return runners;
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		if(r != null){
			if(r instanceof TaskRunner == false){
				throw new IllegalArgumentException("beforeExecute excepts classes of type TaskRunner");
			}
			
			TaskRunner runner = (TaskRunner) r;
			// afterExecute later renames the thread through runner.getThread(), so the thread must
			// be stored here.
			runner.setThread(t);
			
			runningTasks.add(runner);
			
			Task task = runner.getTask();
			t.setName(task.getClass().getSimpleName());
		}
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		if(r != null){
			if(r instanceof TaskRunner == false){
				throw new IllegalArgumentException("beforeExecute excepts classes of type TaskRunner");
			}

			runningTasks.remove(r);
			
			TaskRunner runner = (TaskRunner) r;
			runner.getThread().setName("TaskExecutionPool-Idle");
		}
		super.afterExecute(r, t);
	}

	@Override
	public List<Runnable> shutdownNow() {
		List<Runnable> runnables = new ArrayList<Runnable>();
		// Calls shutdown rather than the parent's shutdownNow, so workers are not interrupted;
		// running tasks are asked to stop through stopTask instead.
		super.shutdown();
		getQueue().drainTo(runnables);
		TaskRunner tasks[] = new TaskRunner[0];
		tasks = runningTasks.toArray(tasks);
		
		for(TaskRunner r: tasks)
			if(r != null){
				r.stopTask();
			}

		return runnables;
	}

	
	public Task getTask(TaskExecutionContext taskExecutionContext){
		for(TaskRunner runner: getAllTaskRunners()){
			if(runner.getTask() != null && 
					runner.getTask().getTaskExecutionContext() != null && 
					runner.getTask().getTaskExecutionContext().equals(taskExecutionContext) ) {
				return runner.getTask();
			}
		}
		return null;
	}
	
	
	public Task getTaskByInstance(TaskInstance instance){
		for(TaskRunner runner: getAllTaskRunners()){
			if(runner.getTask() != null && 
					runner.getTask().getTaskExecutionContext() != null) {
					
				TaskExecutionContext taskExecutionContext = runner.getTask().getTaskExecutionContext();
				TaskInstance taskDetails = null;
				if(taskExecutionContext.getTaskInstance() != null) {
					taskDetails = taskExecutionContext.getTaskInstance(); 
				} else {
					// When the context has no TaskInstance set, falls back to the value stored
					// under the "taskInstanceDetails" key.
					taskDetails = (TaskInstance) TaskFacade.getTaskExecutionContextData(taskExecutionContext, "taskInstanceDetails");
				}
				
				if(taskDetails != null && taskDetails.equals(instance)){
					return runner.getTask();
				}
			}
		}
		return null;
	}
	
	public boolean contains(TaskExecutionContext taskExecutionContext){
		if(getTask(taskExecutionContext) == null)
			return false;
		return true;
	}
	
	public boolean containsInstance(TaskInstance instance){
		if(getTaskByInstance(instance) == null)
			return false;
		return true;
	}
	
	public boolean cancelTask(TaskExecutionContext cancelContext){
		TaskRunner[] runners = new TaskRunner[0];
		runners = getAllTaskRunners().toArray(runners);
		
		for(TaskRunner runner: runners){
			if(runner.getTask() != null && 
					runner.getTask().getTaskExecutionContext() != null && 
					runner.getTask().getTaskExecutionContext().equals(cancelContext)){
				// Only the first matching runner is cancelled, and its result is returned.
				return runner.cancelTask();
			}
		}
		return false;
	}

	
	public int getQueueSize(){
		return getQueue().size();
	}
	
	public int getRunningListSize(){
		return runningTasks.size();
	}
	
	public int getThreadCount(){
		// Reports the maximum pool size, which setThreadCount keeps equal to the core size.
		return getMaximumPoolSize();
	}
	
	public void setThreadCount(int threads){
		// The core size may not go above the maximum, so when growing from 4 to 8 the maximum is
		// raised first; when shrinking from 8 to 4 the core drops to 4 before the maximum does.
		if(threads > getMaximumPoolSize())
			setMaximumPoolSize(threads);
		setCorePoolSize(threads);
		setMaximumPoolSize(threads);
	}
}

/*
 * Builds the execution context for a scheduled task run by looking up the task's class in a fixed
 * table and reflectively constructing the matching context type. Task classes not in the table
 * fall back to the base TaskExecutionContext. Every mapped context class must expose a public
 * constructor taking (TaskInstance, TaskSchedule).
 */
package com.dalralin.backup.server.task.scheduler;

import com.dalralin.backup.server.om.pojo.BareMetalRestoreTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.DatabaseRestoreTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.EmailReportingTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.MergeRecoveryPointsTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.PolicyTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.RestoreFilesTaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.pojo.VacuumTaskExecutionContext;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.task.BareMetalRestoreTask;
import com.dalralin.backup.server.task.DataProtectionPolicyTask;
import com.dalralin.backup.server.task.DatabaseRestoreTask;
import com.dalralin.backup.server.task.EmailReportingTask;
import com.dalralin.backup.server.task.FileRestoreTask;
import com.dalralin.backup.server.task.MergeRecoveryPointsTask;
import com.dalralin.backup.server.task.VacuumTask;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class TaskExecutionContextFactory {

	/**
	 * Filled once in the static block and only read afterwards. Lookup is by exact Class equality,
	 * so a subclass of a listed task does not match and gets the base context.
	 */
	private static final Map<Class<? extends Task>, Class<? extends TaskExecutionContext>> CLASS_MAP =
		new HashMap<Class<? extends Task>, Class<? extends TaskExecutionContext>>();

	static {
		CLASS_MAP.put(DataProtectionPolicyTask.class, PolicyTaskExecutionContext.class);
		CLASS_MAP.put(MergeRecoveryPointsTask.class,MergeRecoveryPointsTaskExecutionContext.class);
		CLASS_MAP.put(FileRestoreTask.class,RestoreFilesTaskExecutionContext.class);
		CLASS_MAP.put(VacuumTask.class, VacuumTaskExecutionContext.class);
		CLASS_MAP.put(EmailReportingTask.class, EmailReportingTaskExecutionContext.class);
		CLASS_MAP.put(DatabaseRestoreTask.class, DatabaseRestoreTaskExecutionContext.class);
		CLASS_MAP.put(BareMetalRestoreTask.class, BareMetalRestoreTaskExecutionContext.class);
	}

	public static TaskExecutionContext getTaskExecutionContext(TaskInstance taskDetails, TaskSchedule schedule){
		// A task class absent from the map, including a null one, makes get return null.
		Class<? extends TaskExecutionContext> c = CLASS_MAP.get(taskDetails.getTaskClass());
		if (c == null)
			c = TaskExecutionContext.class;

		try {
			// getConstructor only finds public constructors whose parameter types match exactly; a
			// context class lacking one fails here with NoSuchMethodException.
			Constructor<?> cons = c.getConstructor(TaskInstance.class, TaskSchedule.class);
			// If the context constructor itself throws, the exception arrives wrapped in
			// InvocationTargetException.
			return (TaskExecutionContext) cons.newInstance(taskDetails, schedule);
		} catch (IllegalArgumentException e) {
			// Each reflective failure is rethrown as an unchecked RuntimeException carrying the
			// original as its cause, so callers need no checked handling.
			throw new RuntimeException(e);
		} catch (SecurityException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

}

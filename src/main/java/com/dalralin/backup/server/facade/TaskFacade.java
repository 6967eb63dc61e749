/*
 * Lets the view layer create, edit, launch, enable and disable scheduled backup tasks, and read
 * their per-run results, without handling persistence itself. Each task is stored as three pieces:
 * a task instance, a task schedule that points to it, and a spec object saved as keyed instance
 * data under a fixed name such as "dataProtectionPolicySpec". The create, edit and schedule
 * methods build these pieces, merge the instance first, then the schedule, then write the spec.
 * The one-shot restore and vacuum methods then hand the schedule to the shared task scheduler.
 * Run-time data lives in keyed execution-context rows, and the "updated" readers prefer the live
 * in-memory context of a task the scheduler still holds over the persisted rows.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.TaskSchedulerWrapper;
import com.dalralin.backup.server.db.DatabaseInstanceSpec;
import com.dalralin.backup.server.filebrowser.selection.FileBrowserSelectionModel;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.PersistenceException;
import com.dalralin.backup.server.om.entity.Agent;
import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.entity.MergedRecoveryPointState;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.facade.TaskAlertFacade;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.pojo.DiskSafeTaskInstance;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPoint;
import com.dalralin.backup.server.om.pojo.MergedRecoveryPointID;
import com.dalralin.backup.server.om.pojo.RestoredDatabase;
import com.dalralin.backup.server.om.pojo.RestoredDatabasePK;
import com.dalralin.backup.server.om.pojo.RestoredFile;
import com.dalralin.backup.server.om.pojo.RestoredStoredProcedure;
import com.dalralin.backup.server.om.pojo.RestoredStoredProcedurePK;
import com.dalralin.backup.server.om.pojo.RestoredTable;
import com.dalralin.backup.server.om.pojo.RestoredTablePK;
import com.dalralin.backup.server.om.pojo.RestoredView;
import com.dalralin.backup.server.om.pojo.RestoredViewPK;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskExecutionContextData;
import com.dalralin.backup.server.om.pojo.TaskExecutionContextDataID;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskInstanceData;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryLogicalOperator;
import com.dalralin.backup.server.om.query.QueryOrderByType;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.om.task.TaskSignal;
import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.backup.server.task.BareMetalRestoreSpec;
import com.dalralin.backup.server.task.BareMetalRestoreTask;
import com.dalralin.backup.server.task.DataProtectionPolicySpec;
import com.dalralin.backup.server.task.DataProtectionPolicyTask;
import com.dalralin.backup.server.task.DatabaseRestoreSpec;
import com.dalralin.backup.server.task.DatabaseRestoreTask;
import com.dalralin.backup.server.task.EmailReportingSpec;
import com.dalralin.backup.server.task.EmailReportingTask;
import com.dalralin.backup.server.task.FileRestoreSpec;
import com.dalralin.backup.server.task.FileRestoreTask;
import com.dalralin.backup.server.task.MergeRecoveryPointStats;
import com.dalralin.backup.server.task.MergeRecoveryPointsTask;
import com.dalralin.backup.server.task.VacuumTask;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import mazz.i18n.Msg;
import mazz.i18n.annotation.I18NMessage;

/**
 * A class which VIEW can interact without worrying about
 * persisting data into the database.  This class delegates all database updates to DAO objects
 * 
 */
public class TaskFacade {
	
	/**
	 * newAgentLogMessage passes this key along with the agent's own text. The default text is only
	 * the first-parameter placeholder.
	 */
	@I18NMessage("{0}")
	public static final String AGENT_TASK_MESSAGE_STRING = "Messages.Main.agent-task-message-string";

	/**
	 * Each of these constants is a message-bundle key, and its annotation gives the default text.
	 * The one-shot schedule methods raise this error when the crontab string for an immediate run
	 * fails to parse.
	 */
	@I18NMessage("Error setting crontab schedule")
	public static final String ERROR_SETTING_CRONTAB_SCHEDULE = "Errors.Main.error-setting-crontab-schedule";
	
	/**
	 * Raised when any of the three merges in createDataProtectionPolicy fails. The original
	 * PersistenceException is kept as the cause.
	 */
	@I18NMessage("Could not create data protection policy")
	public static final String COULD_NOT_CREATE_DATA_PROTECTION_POLICY = "Errors.Main.could-not-create-data-protection-policy";
	
	/**
	 * Edit counterpart of the previous key. It covers the same three merges in
	 * editDataProtectionPolicy.
	 */
	@I18NMessage("Could not edit data protection policy")
	public static final String COULD_NOT_EDIT_DATA_PROTECTION_POLICY = "Errors.Main.could-not-edit-data-protection-policy";

	@I18NMessage("Could not create report")
	public static final String COULD_NOT_CREATE_REPORT = "Errors.Main.could-not-create-report";

	@I18NMessage("Could not edit report")
	public static final String COULD_NOT_EDIT_REPORT = "Errors.Main.could-not-edit-report";
	
	/**
	 * Used by disableTask. The next key, for enabling, is used by enableTask.
	 */
	@I18NMessage("Could not disable task")
	public static final String COULD_NOT_DISABLE_TASK = "Errors.Main.could-not-disable-task";

	@I18NMessage("Could not enable task")
	public static final String COULD_NOT_ENABLE_TASK = "Errors.Main.could-not-enable-task";
	
	/**
	 * Shared by the file, database and bare metal restore schedulers whenever persisting the
	 * instance, the schedule or the spec fails.
	 */
	@I18NMessage("Could not schedule restore")
	public static final String COULD_NOT_SCHEDULE_RESTORE = "Errors.Main.could-not-schedule-restore";
	
	/**
	 * Used by scheduleVacuum when its instance or schedule merge fails.
	 */
	@I18NMessage("Could not schedule vacuum")
	public static final String COULD_NOT_SCHEDULE_VACUUM = "Errors.Main.could-not-schedule-vacuum";
	

	@I18NMessage("Could not schedule database restore")
	public static final String COULD_NOT_SCHEDULE_DATABASE_RESTORE = "Errors.Main.could-not-schedule-database-restore";

	/**
	 * Raised when the disk safe metadata cannot be updated after a policy is saved. The key after
	 * it is raised when merging the pointer afterwards fails.
	 */
	@I18NMessage("Could not save details to metadata")
	public static final String COULD_NOT_SAVE_DETAILS_TO_METADATA = "Errors.Main.could-not-save-details-to-metadata";

	
	@I18NMessage("Failed to merge disk safe details")
	public static final String FAILED_TO_MERGE_DISK_SAFE_DETAILS = "Errors.Main.failed-to-merge-disk-safe-details";

	/**
	 * The label keys below are the values of TASK_NAME_MAP. getTaskTypeString resolves them to
	 * text for a locale.
	 */
	@I18NMessage("Data Protection Policy")
	public static final String DATA_PROTECTION_POLICY = "Labels.Main.data-protection-policy";
	
	@I18NMessage("File Restore")
	public static final String FILE_RESTORE = "Labels.Main.file-restore";
	
	@I18NMessage("Merge Recovery Points")
	public static final String MERGE_RECOVERY_POINTS = "Labels.Main.merge-recovery-points";
	
	@I18NMessage("Vacuum")
	public static final String VACUUM = "Labels.Main.vacuum";
	
	@I18NMessage("Database Restore")
	public static final String DATABASE_RESTORE = "Labels.Main.database-restore";
	
	@I18NMessage("Bare Metal Restore")
	public static final String BARE_METAL_RESTORE = "Labels.Main.bare-metal-restore";
	
	@I18NMessage("Email Report")
	public static final String EMAIL_REPORT = "Labels.Main.email-report";
	
	/**
	 * Raised when the preview HTML cannot be produced by getReportPreviewHTML.
	 */
	@I18NMessage("Could not generate e-mail report contents")
	public static final String COULD_NOT_GENERATE_EMAIL_REPORT_CONTENTS = "Errors.Main.could-not-generate-email-report-contents";
	

	
	/**
	 * Filled once by the static initializer with six task classes. The email reporting class is
	 * not one of them. getTaskClasses returns this same list object, so any change made through it
	 * is seen by every caller.
	 */
	public static final List<Class<? extends Task>> TASK_CLASSES = new ArrayList<Class<? extends Task>>();
	
	/**
	 * Holds every FrequencyType constant, in the order values() returns them.
	 */
	public static final List<FrequencyType> FREQUENCY_TYPES = new ArrayList<FrequencyType>();
	
	/**
	 * Maps seven task classes to label keys. Unlike TASK_CLASSES, it includes the email reporting
	 * class, so getTaskTypeString works for reports as well.
	 */
	public static final Map<Class<? extends Task>,String> TASK_NAME_MAP = new HashMap<Class<? extends Task>,String>();
	
	static{
		// The order of these adds is the order getTaskClasses hands back.
		TASK_CLASSES.add(DataProtectionPolicyTask.class);
		TASK_CLASSES.add(FileRestoreTask.class);
		TASK_CLASSES.add(MergeRecoveryPointsTask.class);
		TASK_CLASSES.add(VacuumTask.class);
		TASK_CLASSES.add(DatabaseRestoreTask.class);
		TASK_CLASSES.add(BareMetalRestoreTask.class);
		
		for(FrequencyType ft : FrequencyType.values() ){
			FREQUENCY_TYPES.add(ft);
		}
		
		// Only keys are stored here, never text. That way the label can be localized on each call
		// instead of being fixed at class-load time.
		TASK_NAME_MAP.put(DataProtectionPolicyTask.class, DATA_PROTECTION_POLICY);
		TASK_NAME_MAP.put(FileRestoreTask.class, FILE_RESTORE);
		TASK_NAME_MAP.put(MergeRecoveryPointsTask.class, MERGE_RECOVERY_POINTS);
		TASK_NAME_MAP.put(VacuumTask.class, VACUUM);
		TASK_NAME_MAP.put(DatabaseRestoreTask.class, DATABASE_RESTORE);
		TASK_NAME_MAP.put(BareMetalRestoreTask.class, BARE_METAL_RESTORE);
		TASK_NAME_MAP.put(EmailReportingTask.class, EMAIL_REPORT);
	}
	
	/**
	 * Delegates with an empty database list, so the policy is created with no database instances.
	 */
	public static DPPInfo createDataProtectionPolicy(DPPInfo dppi, User user, FileBrowserSelectionModel selectionModel, List<FileExclusion> advancedExcludes ) throws TaskException{
		List<DatabaseInstanceSpec> dbSpecs = new ArrayList<DatabaseInstanceSpec>(); 
		return createDataProtectionPolicy(dppi,user,selectionModel,advancedExcludes,dbSpecs);
	}
	
	/**
	 * The policy is built from dppi. The instance, the schedule and the spec are merged in that
	 * order, and an open disk safe pointer then records the policy's id and name. The result is
	 * wrapped in a new DPPInfo.
	 */
	public static DPPInfo createDataProtectionPolicy(DPPInfo dppi, User user, FileBrowserSelectionModel selectionModel, List<FileExclusion> advancedExcludes, List<DatabaseInstanceSpec> dbSpecs) throws TaskException{
		TaskSchedule ts = new TaskSchedule();
		// The crontab entry is copied here, before the schedule is filled in below.
		ts.setCrontabEntry( dppi.getCrontabEntry() );
		
		// The agent is looked up again by the id carried in dppi instead of using dppi's object.
		// The pointer is fully loaded with findPOJO because isOpen is read from it further down.
		Agent agent = EntityManagerFacade.getReference(Agent.class, dppi.getAgent().getId() );

		DiskSafePointer pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, dppi.getPointer().getId());
		
		DiskSafeTaskInstance instance = new DiskSafeTaskInstance();
		instance.setAgent( agent );
		instance.setDiskSafePointer(pointer);
		instance.setDescription( dppi.getDescription() );
		instance.setTaskClass( DataProtectionPolicyTask.class );
		instance.setName( dppi.getName() );
		instance.setEnabled( dppi.getEnabled() );
		
		// The spec is always a fresh object. Rotation is fixed to count-based, whatever dppi
		// holds, and the edit time and editor are stamped from now and from user.
		DataProtectionPolicySpec dpps = new DataProtectionPolicySpec();
		dpps.setRecoveryPointLimit( dppi.getRecoveryPointLimit() );
		dpps.setForceMD5( dppi.getForceMD5() );
		dpps.setSkipAllVSSWriters( dppi.getSkipAllVSSWriters() );
		dpps.setExcludeKnownDiskSafes( dppi.getExcludeKnownDiskSafes() );
		dpps.setRecoveryPointRotationType( DataProtectionPolicySpec.RecoveryPointRotationType.COUNT_BASED );
		dpps.setLastEdited( new Date() );
		dpps.setLastEditedBy(user);
		dpps.setDatabaseInstances(dbSpecs);
		
		
		// Null selections and exclude lists are replaced with empty ones, so the stored spec never
		// holds null for either.
		if(selectionModel != null)
			dpps.setFileAndFolderExcludes( selectionModel );
		else
			dpps.setFileAndFolderExcludes( new FileBrowserSelectionModel() );
		
		if(advancedExcludes != null)
			dpps.setAdvancedExcludes( advancedExcludes );
		else
			dpps.setAdvancedExcludes( new ArrayList<FileExclusion>() );
		
		// Names are derived from the instance name. For example, a policy named "Nightly" gets the
		// schedule name "Policy Schedule for Nightly". Priority is always 10.
		ts.setDescription( "Data Protection Policy Schedule for "+instance.getName() );
		ts.setName( "Policy Schedule for "+instance.getName() );
		ts.setPriority( 10 );
		ts.setTaskInstance( instance );
		ts.setFrequencyType( dppi.getFrequencyType() );
		ts.setEnabled( dppi.getEnabled() );
		
		// getNextExecutionTime is called only for an enabled policy whose frequency is not NOW. In
		// every other case the next time is set to null. For example, a disabled weekly policy is
		// stored with no next execution time.
		if(dppi.getEnabled() && dppi.getFrequencyType() != FrequencyType.NOW) {
			ts.getNextExecutionTime();
		} else {
			ts.setNextExecutionTime(null);
		}
		
		// The instance is merged before the schedule that points to it. The spec is written last,
		// keyed to the instance under "dataProtectionPolicySpec". A failure in any of the three
		// becomes a TaskException with the create-policy key.
		try {
			EntityManagerFacade.mergePOJO(instance);
			EntityManagerFacade.mergePOJO(ts);
			setTaskInstanceData(instance,"dataProtectionPolicySpec", dpps);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_CREATE_DATA_PROTECTION_POLICY);
		}
		
		// Runs only for an open disk safe pointer. Both exceptions here are thrown after the
		// policy merges above have already been issued.
		if(pointer.isOpen()){
			try {
				DiskSafeFacade.setLastAssociatedPolicyInfo(pointer, instance.getId(), instance.getName());
				EntityManagerFacade.mergePOJO(pointer);
			} catch (DiskSafeException e) {
				throw new TaskException(e, COULD_NOT_SAVE_DETAILS_TO_METADATA);
			} catch (PersistenceException e) {
				throw new TaskException(e, FAILED_TO_MERGE_DISK_SAFE_DETAILS);
			}
		}
		
		return new DPPInfo(instance);
	}
	
	/**
	 * Same as the create overload: delegates with an empty database list.
	 */
	public static DPPInfo editDataProtectionPolicy(DPPInfo dppi, User user, FileBrowserSelectionModel selectionModel, List<FileExclusion> advancedExcludes) throws TaskException{
		List<DatabaseInstanceSpec> dbSpecs = new ArrayList<DatabaseInstanceSpec>(); 
		return editDataProtectionPolicy(dppi,user,selectionModel,advancedExcludes,dbSpecs);
	}
	
	/**
	 * The existing instance is loaded by dppi's task instance id. Its first schedule is found
	 * through getPrimaryTaskSchedule, and both are overwritten with the values from dppi.
	 */
	public static DPPInfo editDataProtectionPolicy(DPPInfo dppi, User user, FileBrowserSelectionModel selectionModel, List<FileExclusion> advancedExcludes,List<DatabaseInstanceSpec> dbSpecs) throws TaskException{
		DiskSafeTaskInstance instance =  EntityManagerFacade.findPOJO(DiskSafeTaskInstance.class, dppi.getTaskInstanceID() );
		DiskSafePointer pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, dppi.getPointer().getId());
		
		TaskSchedule ts = getPrimaryTaskSchedule(instance);
		
		// The agent is taken directly from dppi here. Create, by contrast, looks it up again by
		// id.
		instance.setAgent( dppi.getAgent() );
		instance.setDiskSafePointer(pointer);
		instance.setDescription( dppi.getDescription() );
		instance.setTaskClass( DataProtectionPolicyTask.class );
		instance.setName( dppi.getName() );
		instance.setEnabled( dppi.getEnabled() );
		
		// A new spec replaces the stored one, because setTaskInstanceData overwrites the row under
		// the same key. The selection model and advanced excludes are stored as passed, without
		// the empty defaults that create substitutes for null.
		DataProtectionPolicySpec dpps = new DataProtectionPolicySpec();
		dpps.setRecoveryPointLimit( dppi.getRecoveryPointLimit() );
		dpps.setForceMD5( dppi.getForceMD5() );
		dpps.setSkipAllVSSWriters( dppi.getSkipAllVSSWriters() );
		dpps.setExcludeKnownDiskSafes( dppi.getExcludeKnownDiskSafes() );
		dpps.setRecoveryPointRotationType( DataProtectionPolicySpec.RecoveryPointRotationType.COUNT_BASED );
		dpps.setLastEdited( new Date() );
		dpps.setLastEditedBy(user);
		dpps.setFileAndFolderExcludes( selectionModel );
		dpps.setAdvancedExcludes( advancedExcludes );
		dpps.setDatabaseInstances(dbSpecs);
		
		ts.setDescription( "Data Protection Policy Schedule for "+instance.getName() );
		ts.setName( "Policy Schedule for "+instance.getName() );
		ts.setPriority( 10 );
		ts.setTaskInstance( instance );
		ts.setFrequencyType( dppi.getFrequencyType() );
		ts.setEnabled( dppi.getEnabled() );
		// The crontab entry is reapplied so that a changed schedule takes effect together with the
		// new frequency type.
		ts.setCrontabEntry(dppi.getCrontabEntry());
		
		// Same rule as create: a next execution time only when enabled and not NOW, otherwise
		// null.
		if(dppi.getEnabled() && dppi.getFrequencyType() != FrequencyType.NOW) {
			ts.getNextExecutionTime();
		} else {
			ts.setNextExecutionTime(null);
		}
		
		// The order matches create: instance, schedule, then the spec under the same
		// "dataProtectionPolicySpec" key.
		try {
			EntityManagerFacade.mergePOJO(instance);
			EntityManagerFacade.mergePOJO(ts);
			setTaskInstanceData(instance,"dataProtectionPolicySpec", dpps);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_EDIT_DATA_PROTECTION_POLICY);
		}
		
		// The policy name may have changed, so an open pointer's metadata is rewritten with the
		// current id and name.
		if(pointer.isOpen()){
			try {
				DiskSafeFacade.setLastAssociatedPolicyInfo(pointer, instance.getId(), instance.getName());
				EntityManagerFacade.mergePOJO(pointer);
			} catch (DiskSafeException e) {
				throw new TaskException(e, COULD_NOT_SAVE_DETAILS_TO_METADATA);
			} catch (PersistenceException e) {
				throw new TaskException(e, FAILED_TO_MERGE_DISK_SAFE_DETAILS);
			}
		}
		
		return new DPPInfo(instance);
	}
	
	/**
	 * A report is a plain TaskInstance with no agent or disk safe. Its spec is stored under
	 * "emailSpec", and its schedule follows the same enabled/NOW rule as policies.
	 */
	public static EmailReportInfo createReport(EmailReportInfo report) throws TaskException{
		TaskSchedule ts = new TaskSchedule();
		ts.setCrontabEntry( report.getCrontabEntry() );
		
		// The description is always the empty string. The name and enabled flag come from the
		// report.
		TaskInstance instance = new TaskInstance();
		instance.setDescription( "" );
		instance.setTaskClass( EmailReportingTask.class );
		instance.setName( report.getName() );
		instance.setEnabled( report.getEnabled() );
		
		EmailReportingSpec spec = new EmailReportingSpec();
		spec.setDataTableSpecs( report.getDataTableSpecs() );
		spec.setEmailAddresses( report.getEmailAddresses() );
		spec.setFromAddress( report.getFromAddress() );
		spec.setGroups( report.getGroups() );
		spec.setSendIfEmpty( report.getSendIfEmpty() );
		spec.setSubject( report.getSubject() );
		spec.setUsers( report.getUsers() );
		// The edit time is stamped now. getReportPreviewHTML falls back to this date when the
		// report's schedule has never run.
		spec.setLastEditedOn( new Date() );
		
		ts.setDescription( "Email Reporting Schedule for "+instance.getName() );
		ts.setName( "Email Reporting Schedule for "+instance.getName() );
		ts.setPriority( 10 );
		ts.setTaskInstance( instance );
		ts.setFrequencyType( report.getFrequencyType() );
		ts.setEnabled( report.getEnabled() );
		ts.setCrontabEntry(report.getCrontabEntry());
		
		// Same next-execution rule: computed only when enabled and not NOW.
		if(report.getEnabled() && report.getFrequencyType() != FrequencyType.NOW) {
			ts.getNextExecutionTime();
		} else {
			ts.setNextExecutionTime(null);
		}
		
		// Instance, schedule, then the spec under "emailSpec". A failure in any of them becomes
		// COULD_NOT_CREATE_REPORT.
		try {
			EntityManagerFacade.mergePOJO(instance);
			EntityManagerFacade.mergePOJO(ts);
			setTaskInstanceData(instance,"emailSpec", spec);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_CREATE_REPORT);
		}

		
		return new EmailReportInfo(instance);
	}
	
	
	/**
	 * Loads the stored instance and its first schedule. It then overwrites them, and the
	 * "emailSpec" data, from the report's current fields.
	 */
	public static EmailReportInfo editReport(EmailReportInfo report) throws TaskException{
		TaskInstance instance =  EntityManagerFacade.findPOJO(TaskInstance.class, report.getTaskInstanceID() );
		
		TaskSchedule ts = getPrimaryTaskSchedule(instance);
		
		instance.setDescription( "" );
		instance.setTaskClass( EmailReportingTask.class );
		instance.setName( report.getName() );
		instance.setEnabled( report.getEnabled() );
		
		// The spec is rebuilt from scratch on each edit, and lastEditedOn is reset to now.
		EmailReportingSpec spec = new EmailReportingSpec();
		spec.setDataTableSpecs( report.getDataTableSpecs() );
		spec.setEmailAddresses( report.getEmailAddresses() );
		spec.setFromAddress( report.getFromAddress() );
		spec.setGroups( report.getGroups() );
		spec.setSendIfEmpty( report.getSendIfEmpty() );
		spec.setSubject( report.getSubject() );
		spec.setUsers( report.getUsers() );
		spec.setLastEditedOn( new Date() );
		
		ts.setDescription( "Email Reporting Schedule for "+instance.getName() );
		ts.setName( "Email Reporting Schedule for "+instance.getName() );
		ts.setPriority( 10 );
		ts.setTaskInstance( instance );
		ts.setFrequencyType( report.getFrequencyType() );
		ts.setEnabled( report.getEnabled() );
		ts.setCrontabEntry( report.getCrontabEntry() );
		
		// An edit that turns a report into a NOW schedule or disables it clears the next execution
		// time.
		if(report.getEnabled() && report.getFrequencyType() != FrequencyType.NOW) {
			ts.getNextExecutionTime();
		} else {
			ts.setNextExecutionTime(null);
		}
		
		// The same save order as createReport. Failures become COULD_NOT_EDIT_REPORT.
		try {
			EntityManagerFacade.mergePOJO(instance);
			EntityManagerFacade.mergePOJO(ts);
			setTaskInstanceData(instance,"emailSpec", spec);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_EDIT_REPORT);
		}
		
		return new EmailReportInfo(instance);
	}
	
	/**
	 * Renders a report from the report's unsaved fields without persisting anything. The stored
	 * instance is read only to find its schedule's last run.
	 */
	public static String getReportPreviewHTML(EmailReportInfo report) throws TaskException{
		TaskInstance instance =  EntityManagerFacade.findPOJO(TaskInstance.class, report.getTaskInstanceID() );
		
		TaskSchedule ts = getPrimaryTaskSchedule(instance);
		
		// Unlike createReport and editReport, lastEditedOn is copied from the report instead of
		// being set to now.
		EmailReportingSpec spec = new EmailReportingSpec();
		spec.setDataTableSpecs( report.getDataTableSpecs() );
		spec.setEmailAddresses( report.getEmailAddresses() );
		spec.setFromAddress( report.getFromAddress() );
		spec.setGroups( report.getGroups() );
		spec.setSendIfEmpty( report.getSendIfEmpty() );
		spec.setSubject( report.getSubject() );
		spec.setUsers( report.getUsers() );
		spec.setLastEditedOn( report.getLastEditedOn() );
		
		// The preview covers data since the last run. For a report that has never run, the start
		// is the report's lastEditedOn.
		Date startDate = ts.getLastExecutionTime();
		if(startDate == null)
			startDate = report.getLastEditedOn();
		
		// Reporting failures are wrapped with COULD_NOT_GENERATE_EMAIL_REPORT_CONTENTS.
		try {
			return EmailReportingUtil.generateReportHTML(startDate, spec);
		} catch (EmailReportingException e) {
			throw new TaskException(e, COULD_NOT_GENERATE_EMAIL_REPORT_CONTENTS);
		}
	}
	
	/**
	 * A null state list means no state filter, so every merged point of the context is returned.
	 */
	public static List<MergedRecoveryPointID> getMergedRecoveryPointsPrimaryKeys(UUID taskExecutionContextID) {
		return getMergedRecoveryPointsPrimaryKeys( taskExecutionContextID, null );
	}
	
	/**
	 * Returns the keys of the merged recovery points for one execution context, oldest first by
	 * createdOnTimestamp. The context condition and the optional state IN condition are joined
	 * with AND.
	 */
	@SuppressWarnings("unchecked")
	public static List<MergedRecoveryPointID> getMergedRecoveryPointsPrimaryKeys(UUID taskExecutionContextID, List<MergedRecoveryPointState> states ) {
		TaskExecutionContext taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class, taskExecutionContextID );
		List<QueryParameter> qParams = new ArrayList<QueryParameter>();
		// The context is loaded by id first, so the query compares against a loaded entity and not
		// the caller's object.
		qParams.add( new QueryParameter( "id.taskExecutionContext", "id", taskExecutionContext, QueryComparisonOperator.EQUAL ) );
		if(states != null) {
			qParams.add( new QueryParameter( "state", "state", states, QueryComparisonOperator.IN) ); 
		}
		
		return (List<MergedRecoveryPointID>) EntityManagerFacade.getPrimaryKeysForPOJO( MergedRecoveryPoint.class, QueryLogicalOperator.AND, qParams, QueryOrderByType.ASCENDING, "createdOnTimestamp");
	}
	
	/**
	 * A null id returns null without touching the store.
	 */
	public static MergedRecoveryPoint getMergedRecoveryPoint( MergedRecoveryPointID id ) {
		if(id == null)
			return null;
		
		return EntityManagerFacade.findPOJO(MergedRecoveryPoint.class, id );
	}
	
	/**
	 * Returns the stored merged recovery point, unless the point is unfinished and its task is
	 * still running. In that case the running task's in-process copy, with its in-memory stats and
	 * state, may be returned instead.
	 */
	public static MergedRecoveryPoint getUpdatedMergedRecoveryPoint( MergedRecoveryPointID id ) {
		if(id == null)
			return null;
		
		MergedRecoveryPoint updateMRP = null;
		MergedRecoveryPoint mrp = EntityManagerFacade.findPOJO(MergedRecoveryPoint.class, id );
		if( mrp == null )
			return null;
		
		// Finished points are returned as stored. Only unfinished ones are checked against the
		// live task.
		if( !MergedRecoveryPointState.isFinished(mrp.getState())) {
			TaskExecutionContext taskExecutionContext = getUpdatedTaskExecutionContext( mrp.getId().getTaskExecutionContext() );
			
			// try to fetch an in-process mrp
			Serializable taskData = getUpdatedTaskExecutionContextData(taskExecutionContext, "mergedRecoveryPointInProcess");
			// The running task stores the id of the point it is currently merging as a Long. The
			// instanceof check also treats a missing (null) entry as no in-process point.
			if(taskData instanceof Long) {
				Long mrpID = (Long) taskData;
				// The key pairs the refreshed context with that Long. It may name a different
				// point than the one requested.
				MergedRecoveryPointID mergedRecoveryPointID = new MergedRecoveryPointID(taskExecutionContext, mrpID);
				updateMRP = EntityManagerFacade.findPOJO(MergedRecoveryPoint.class, mergedRecoveryPointID );
				
				// take the stats and state from the running task
				Serializable mrpStats = getUpdatedTaskExecutionContextData(taskExecutionContext, "mergedRecoveryPointStatsInProcess");
				// The stats are overlaid only when the in-process row exists and the live value
				// has the expected type.
				if( updateMRP != null && mrpStats instanceof MergeRecoveryPointStats ) {
					updateMRP.setStats( (MergeRecoveryPointStats) mrpStats);
				}
				
				// The state is overlaid under the same guards.
				Serializable mrpState = getUpdatedTaskExecutionContextData(taskExecutionContext, "mergedRecoveryPointStateInProcess");
				if( updateMRP != null && mrpState instanceof MergedRecoveryPointState ) {
					updateMRP.setState( (MergedRecoveryPointState) mrpState);
				}
			}
			
			
			if( updateMRP != null ) {
				// The live copy is returned only if it is the requested point, the stored state is
				// still unfinished and the context reports running. For example, if point 5 is
				// requested while the task works on point 7, the check fails and stored point 5 is
				// returned.
				if(
					updateMRP.equals(mrp) && 
					!MergedRecoveryPointState.isFinished(mrp.getState()) &&
					taskExecutionContext.isRunning()
				) {
					return updateMRP;
				} 
			}
		}
		
		return mrp;
	}
	
	/**
	 * When both flags are false, the result is empty with no query. When both are true, there is
	 * no success filter. When exactly one is true, successful must equal includeSuccessful. For
	 * example, (false, true) returns only the failed files.
	 */
	@SuppressWarnings("unchecked")
	public static List<Long> getRestoredFilesPrimaryKeys(TaskExecutionContext taskExecutionContext, boolean includeSuccessful, boolean includeFailed ) {
		if(includeSuccessful == false && includeFailed == false )
			return new ArrayList<Long>();
		
		// The caller's context is replaced by the one loaded by its id before it is used as a
		// query value.
		taskExecutionContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class, taskExecutionContext.getId() );
		List<QueryParameter> qParams = new ArrayList<QueryParameter>();
		qParams.add( new QueryParameter( "taskExecutionContext", "taskExecutionContext", taskExecutionContext, QueryComparisonOperator.EQUAL ) );
		if(includeSuccessful == false || includeFailed == false )
			qParams.add( new QueryParameter( "successful", "successful", includeSuccessful, QueryComparisonOperator.EQUAL ) );
		
		return EntityManagerFacade.getPrimaryKeysForPOJO(RestoredFile.class, QueryLogicalOperator.AND, qParams);
	}
	
	public static RestoredFile getRestoredFile( Long id) {
		return EntityManagerFacade.findPOJO(RestoredFile.class, id );
	}
	
	
	/**
	 * Parses the string with this project's UUID.fromString, then launches the schedule with that
	 * id.
	 */
	public static void launchTask( String task_uuid ) {
		launchTask( UUID.fromString(task_uuid) );
	}
	
	/**
	 * Finds the schedule by id and queues it through the overload below.
	 */
	public static void launchTask( UUID task_id ) {
		TaskSchedule ts = EntityManagerFacade.findPOJO(TaskSchedule.class, task_id );
		launchTask( ts );
	}
	
	/**
	 * Queues the schedule on the shared scheduler without changing its enabled flag or its next
	 * execution time.
	 */
	public static void launchTask( TaskSchedule ts ) {
		TaskSchedulerWrapper.getInstance().getTaskScheduler().queueTask(ts);
	}
	
	
	
	/**
	 * The schedule is reloaded by id, so only the caller's id is used. The schedule and its
	 * instance are both disabled and merged together, and the merged schedule is returned. The
	 * next execution time is left as stored.
	 */
	public static TaskSchedule disableTask( TaskSchedule ts ) throws TaskException {
		TaskSchedule mergedTS = EntityManagerFacade.findPOJO(TaskSchedule.class, ts.getId() );
		mergedTS.setEnabled(false);
		mergedTS.getTaskInstance().setEnabled(false);
		
		
		try {
			return EntityManagerFacade.mergePOJO(mergedTS);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_DISABLE_TASK);
		}
	}
	
	
	/**
	 * Enables both the schedule and its instance. The next execution time is recomputed unless the
	 * frequency is NOW, in which case it is cleared to null.
	 */
	public static TaskSchedule enableTask( TaskSchedule ts ) throws TaskException {
		TaskSchedule mergedTS = EntityManagerFacade.findPOJO(TaskSchedule.class, ts.getId() );
		mergedTS.setEnabled(true);
		mergedTS.getTaskInstance().setEnabled(true);
		
		if(mergedTS.getFrequencyType() != FrequencyType.NOW) {
			mergedTS.getNextExecutionTime();
		} else {
			mergedTS.setNextExecutionTime(null);
		}
		
		try {
			return EntityManagerFacade.mergePOJO(mergedTS);
		} catch (PersistenceException e) {
			throw new TaskException(e, COULD_NOT_ENABLE_TASK);
		}
	}
	
	
	/**
	 * Creates a one-shot file restore. The NOW schedule is persisted with its instance and spec,
	 * then queued at once. Nothing is queued if persisting fails.
	 */
	public static void scheduleRestore( Agent agent, DiskSafePointer pointer, FileRestoreSpec spec) throws TaskException {
		// The agent and pointer are looked up again from their ids, so the caller's objects only
		// supply ids.
		agent = EntityManagerFacade.getReference(Agent.class, agent.getId());
		pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, pointer.getId() );
		
		DiskSafeTaskInstance ti = new DiskSafeTaskInstance();
		ti.setDiskSafePointer(pointer);
		ti.setAgent(agent);
		ti.setEnabled( true );
		// No name or description is set on one-shot task instances.
		ti.setTaskClass( FileRestoreTask.class );
		
		TaskSchedule ts = new TaskSchedule();
		ts.setFrequencyType( FrequencyType.NOW );
		ts.setTaskInstance(ti);
		try {
			// The crontab entry is built from the NOW string. A ParseException becomes
			// ERROR_SETTING_CRONTAB_SCHEDULE before anything is persisted.
			ts.setCrontabEntry( new CrontabEntry(FrequencyType.getNOWCrontabString()) );
		} catch (ParseException e1) {
			throw new TaskException(e1, ERROR_SETTING_CRONTAB_SCHEDULE);
		}
		
		try {
			EntityManagerFacade.mergePOJO(ti);
			EntityManagerFacade.mergePOJO(ts);
			
			// The spec is stored under "fileRestoreSpec" only after the instance and the schedule
			// have been merged.
			setTaskInstanceData(ti,"fileRestoreSpec", spec);
		} catch( PersistenceException e) {
			throw new TaskException(e, COULD_NOT_SCHEDULE_RESTORE);
		}
		
		TaskSchedulerWrapper.getInstance().getTaskScheduler().queueTask(ts);
	}
	
	/**
	 * Queues an immediate vacuum for a disk safe. No spec data is stored for it.
	 */
	public static void scheduleVacuum( DiskSafePointer pointer ) throws TaskException {
		
		// The agent stays null when the pointer has none. It is read from the caller's pointer
		// before that pointer is reloaded.
		Agent agent = null;
		if(pointer.getAgent() != null)
			agent = EntityManagerFacade.getReference(Agent.class, pointer.getAgent().getId() );
		pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, pointer.getId() );
		
		DiskSafeTaskInstance ti = new DiskSafeTaskInstance();
		ti.setAgent( agent );
		ti.setDiskSafePointer(pointer);
		ti.setEnabled( true );
		ti.setTaskClass( VacuumTask.class );
		
		TaskSchedule ts = new TaskSchedule();
		ts.setFrequencyType( FrequencyType.NOW );
		ts.setTaskInstance(ti);
		try {
			ts.setCrontabEntry( new CrontabEntry(FrequencyType.getNOWCrontabString()) );
		} catch (ParseException e1) {
			throw new TaskException(e1, ERROR_SETTING_CRONTAB_SCHEDULE);
		}
		
		try {
			EntityManagerFacade.mergePOJO(ti);
			EntityManagerFacade.mergePOJO(ts);
		} catch( PersistenceException e) {
			throw new TaskException(e, COULD_NOT_SCHEDULE_VACUUM);
		}
		
		// Queued only after both merges succeed.
		TaskSchedulerWrapper.getInstance().getTaskScheduler().queueTask(ts);
	}
	
	/**
	 * Both the disk safe and the agent come from the spec: the pointer is loaded by its id, and
	 * the agent is the pointer's own stored agent, which is therefore expected to be set.
	 */
	public static void scheduleDatabaseRestore(  DatabaseRestoreSpec spec ) throws TaskException{
		DiskSafePointer pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, spec.getDiskSafePointer().getId() );
		Agent agent = EntityManagerFacade.find(Agent.class, pointer.getAgent().getId());
		
		DiskSafeTaskInstance ti = new DiskSafeTaskInstance();
		ti.setDiskSafePointer(pointer);
		ti.setAgent(agent);
		ti.setEnabled( true );
		ti.setTaskClass( DatabaseRestoreTask.class );
		
		TaskSchedule ts = new TaskSchedule();
		ts.setFrequencyType( FrequencyType.NOW );
		ts.setTaskInstance(ti);
		try {
			ts.setCrontabEntry( new CrontabEntry(FrequencyType.getNOWCrontabString()) );
		} catch (ParseException e1) {
			throw new TaskException(e1, ERROR_SETTING_CRONTAB_SCHEDULE);
		}
		
		try {
			EntityManagerFacade.mergePOJO(ti);
			EntityManagerFacade.mergePOJO(ts);
			
			// The spec is stored under "databaseRestoreSpec". Any persistence failure uses the
			// general restore key.
			setTaskInstanceData(ti,"databaseRestoreSpec", spec);
		} catch( PersistenceException e) {
			throw new TaskException(e, COULD_NOT_SCHEDULE_RESTORE);
		}
		
		TaskSchedulerWrapper.getInstance().getTaskScheduler().queueTask(ts);
	}
	
	/**
	 * Follows the same steps as scheduleDatabaseRestore, but uses the bare metal task class and
	 * stores its spec under "bareMetalRestoreSpec".
	 */
	public static void scheduleBareMetalRestore(  BareMetalRestoreSpec spec ) throws TaskException{
		DiskSafePointer pointer = EntityManagerFacade.findPOJO(DiskSafePointer.class, spec.getDiskSafePointer().getId() );
		Agent agent = EntityManagerFacade.find(Agent.class, pointer.getAgent().getId());
		
		DiskSafeTaskInstance ti = new DiskSafeTaskInstance();
		ti.setDiskSafePointer(pointer);
		ti.setAgent(agent);
		ti.setEnabled( true );
		ti.setTaskClass( BareMetalRestoreTask.class );
		
		TaskSchedule ts = new TaskSchedule();
		ts.setFrequencyType( FrequencyType.NOW );
		ts.setTaskInstance(ti);
		try {
			ts.setCrontabEntry( new CrontabEntry(FrequencyType.getNOWCrontabString()) );
		} catch (ParseException e1) {
			throw new TaskException(e1, ERROR_SETTING_CRONTAB_SCHEDULE);
		}
		
		try {
			EntityManagerFacade.mergePOJO(ti);
			EntityManagerFacade.mergePOJO(ts);
			
			setTaskInstanceData(ti,"bareMetalRestoreSpec", spec);
		} catch( PersistenceException e) {
			throw new TaskException(e, COULD_NOT_SCHEDULE_RESTORE);
		}
		
		TaskSchedulerWrapper.getInstance().getTaskScheduler().queueTask(ts);
	}
	

	
	/**
	 * Answered by the scheduler alone, with no database read.
	 */
	public static boolean isTaskRunning( TaskInstance instance) {
		return TaskSchedulerWrapper.getInstance().getTaskScheduler().containsInstance(instance);
	}
	
	/**
	 * Callers here treat a null result as meaning the scheduler no longer holds that context's
	 * task.
	 */
	public static Task getTask( TaskExecutionContext taskExecutionContext) {
		return TaskSchedulerWrapper.getInstance().getTaskScheduler().getTask(taskExecutionContext);
	}
	
	
	/**
	 * Returns the live task's in-memory context when the scheduler holds the task. Otherwise the
	 * context is reloaded from the store, and null input gives null.
	 */
	public static TaskExecutionContext getUpdatedTaskExecutionContext( TaskExecutionContext taskExecutionContext ) {
		if( taskExecutionContext == null )
			return null;
		
		Task task = getTask( taskExecutionContext );
		if( task != null )
			return task.getTaskExecutionContext();
		
		// The runtime class of the argument is used as the lookup type, so a subclass is reloaded
		// as that subclass.
		return EntityManagerFacade.findPOJO( taskExecutionContext.getClass(), taskExecutionContext.getId());
	}
	
	/**
	 * Returns every task instance whose task class is the data protection policy class.
	 */
	@SuppressWarnings("unchecked")
	public static List<TaskInstance> getAllPolicies(){
		return EntityManagerFacade.findPOJOByQueryParameter(
				TaskInstance.class, 
				new QueryParameter("taskClass", "taskClass",DataProtectionPolicyTask.class,QueryComparisonOperator.EQUAL)
		);
	}
	
	/**
	 * Same query as getAllPolicies, but for email reporting instances.
	 */
	@SuppressWarnings("unchecked")
	public static List<TaskInstance> getAllReports(){
		return EntityManagerFacade.findPOJOByQueryParameter(
				TaskInstance.class, 
				new QueryParameter("taskClass", "taskClass",EmailReportingTask.class,QueryComparisonOperator.EQUAL)
		);
	}
	
	/**
	 * Writes each entry of the context's in-memory running data as its own keyed row, merging once
	 * per key. A null map writes nothing, and rows for keys absent from the map are not removed.
	 */
	public static void saveRunningTaskData( TaskExecutionContext taskExecutionContext ) throws PersistenceException {
		Map<String, Serializable> map = taskExecutionContext.getRunningTaskData();
		if(map == null)
			return;
		
		for(String mapKey : map.keySet() ){
			Serializable data = map.get(mapKey);
			putTaskExecutionContextData(taskExecutionContext, mapKey, data);
		}
	}
	
	/**
	 * Persists a context while keeping the in-memory state that mergePOJO's returned object is not
	 * assumed to carry. The signal, the running data and both status keys and parameters are
	 * captured, the merge runs, and then they are set back on the result.
	 */
	public static TaskExecutionContext save(TaskExecutionContext taskExecutionContext) throws PersistenceException {
		// If the stored copy has lost its task instance or schedule, the incoming copy drops its
		// own as well, so the merge does not reattach them.
		TaskExecutionContext persistedContext = EntityManagerFacade.findPOJO(TaskExecutionContext.class, taskExecutionContext.getId());
		if(persistedContext.getTaskInstance() == null)
			taskExecutionContext.setTaskInstance(null);
		
		if(persistedContext.getTaskSchedule() == null)
			taskExecutionContext.setTaskSchedule(null);
		
		TaskSignal taskSignal = taskExecutionContext.getTaskSignal();
		Map<String, Serializable> map = taskExecutionContext.getRunningTaskData();
		String verboseRunningStatusKey = taskExecutionContext.getVerboseRunningStatusKey();
		ArrayList<Serializable> verboseRunningParams = taskExecutionContext.getVerboseRunningStatusParameters();
		String runningStatusKey = taskExecutionContext.getRunningStatusKey();
		ArrayList<Serializable> runningParams = taskExecutionContext.getRunningStatusParameters();
		// The running data rows are written before the context itself is merged.
		saveRunningTaskData(taskExecutionContext);
		// From here on, the merged object is the one used and returned, so callers must keep this
		// return value.
		taskExecutionContext = EntityManagerFacade.mergePOJO(taskExecutionContext);
		taskExecutionContext.setRunningTaskData(map);
		taskExecutionContext.setRunningStatusFromList(runningStatusKey, runningParams);
		taskExecutionContext.setVerboseRunningStatusFromList(verboseRunningStatusKey, verboseRunningParams);
		
		// A null signal is not copied back, leaving whatever the merged object holds.
		if(taskSignal != null)
			taskExecutionContext.setTaskSignal(taskSignal);
		return taskExecutionContext;
	}
	
	/**
	 * A wrapper to call getTaskExecutionContextData but attempts to get
	 * data from a running task rather than the disk state.  Useful when
	 * a task is current running and has modified its data and not persisted it.
	 *  
	 **/
	public static Serializable getUpdatedTaskExecutionContextData( TaskExecutionContext taskExecutionContext, String mapKey) {
		// A null context returns null before any scheduler lookup.
		if(taskExecutionContext == null )
			return null;
		TaskExecutionContext updatedTaskExecutionContext = null;
		Task task = getTask( taskExecutionContext );
		if(task != null ) {
			updatedTaskExecutionContext = task.getTaskExecutionContext();
		}
		
		// When the task is live, the value comes only from its in-memory map, with no database
		// read. A key the running task has never put there returns null, even if a row exists.
		if( updatedTaskExecutionContext == null ) {
			return getTaskExecutionContextData(taskExecutionContext, mapKey);
		} else {
			return updatedTaskExecutionContext.getRunningTaskData().get(mapKey);
		}
	}
	
	/**
	 * Looks up the single row keyed by this context and map key. It returns null when there is no
	 * such row.
	 */
	public static Serializable getTaskExecutionContextData( TaskExecutionContext taskExecutionContext, String mapKey){
		TaskExecutionContextDataID id = new TaskExecutionContextDataID();
		id.setMapKey( mapKey );
		id.setTaskExecutionContext(taskExecutionContext);
		TaskExecutionContextData taskData = EntityManagerFacade.findPOJO(TaskExecutionContextData.class, id);
		if(taskData != null )
			return taskData.getData();
		else
			return null;
	}
	
	/**
	 * Updates the existing row for this context and key, or creates one. After a successful merge,
	 * the value is also put into the context's in-memory running data so both stay in step.
	 */
	public static void putTaskExecutionContextData(TaskExecutionContext taskExecutionContext, String mapKey, Serializable data) throws PersistenceException {
		TaskExecutionContextDataID pk = new TaskExecutionContextDataID();
		pk.setMapKey(mapKey);
		pk.setTaskExecutionContext(taskExecutionContext);
		TaskExecutionContextData newData = EntityManagerFacade.findPOJO(TaskExecutionContextData.class, pk);
		// An existing row is updated in place, keeping the same key. Otherwise a new row is built
		// below.
		if(newData != null) {
			newData.setData(data);
		}
		
		if(newData == null)
			newData = new TaskExecutionContextData(taskExecutionContext,mapKey,data);
		EntityManagerFacade.mergePOJO(newData);
		// This step is reached only when the merge did not throw, so the in-memory map never gets
		// a value the store rejected.
		taskExecutionContext.getRunningTaskData().put(mapKey, data);
	}
	

	
	/**
	 * Delegates to the shared TaskAlertFacade instance.
	 */
	public static List<TaskLogMessage> getAlertLogMessages(TaskAlert taskAlert) {
		return TaskAlertFacade.getInstance().getAlertLogMessages(taskAlert);
	}
	
	public static void addAlertLogMessage( TaskAlert taskAlert, TaskLogMessage taskLogMessage) throws PersistenceException{
		TaskAlertFacade.getInstance().addTaskLogMessage(taskAlert, taskLogMessage);
	}
	
	/**
	 * Fetches a task alert for the given task execution context and an alert key
	 */
	public static TaskAlert containsAlertWithKey(TaskExecutionContext taskExecutionContext, String alertKey){
		// Both conditions, the context and the alert key, must match.
		List<QueryParameter> params = new ArrayList<QueryParameter>();
		params.add(new QueryParameter("taskExecutionContext","taskExecutionContext", taskExecutionContext, QueryComparisonOperator.EQUAL) );
		params.add(new QueryParameter("alertKey","alertKey", alertKey, QueryComparisonOperator.EQUAL) );
		
		@SuppressWarnings("unchecked")
		List<TaskAlert> alerts = EntityManagerFacade.findPOJOByQueryParameters(
				TaskAlert.class, 
				QueryLogicalOperator.AND, 
				params
		);
		
		// A null or empty result means no alert. If several alerts share the key, the first one in
		// query order is returned.
		if(alerts == null || alerts.size() <= 0)
			return null;
		
		return alerts.get(0);
	}
	
	/**
	 * A null or non-positive count from TaskAlertFacade counts as no alerts. For example, a count
	 * of 0 gives false and a count of 2 gives true.
	 */
	public static Boolean hasAlerts(TaskExecutionContext taskExecutionContext){
		Integer taskAlertCount = TaskAlertFacade.getInstance().getTaskAlertCount(taskExecutionContext);
		
		if(taskAlertCount == null || taskAlertCount <=0)
			return false;
		else
			return true;
	}
	
	public static Integer getTaskAlertCount( TaskExecutionContext taskExecutionContext ) {
		return TaskAlertFacade.getInstance().getTaskAlertCount(taskExecutionContext);
	}
	
	public static List<TaskAlert> getAlerts( TaskExecutionContext taskExecutionContext ) {
		return TaskAlertFacade.getInstance().getAlerts(taskExecutionContext);
	}
	
	/**
	 * Only constructs the alert. Nothing is persisted here.
	 */
	public static TaskAlert newAlert(TaskExecutionContext taskExecutionContext, String alertKey, Serializable... alertMessageData) {
		return new TaskAlert(taskExecutionContext, alertKey, alertMessageData);
	}
	
	/**
	 * The four message factories differ only in their java.util.logging level: SEVERE, WARNING,
	 * INFO or CONFIG. None of them persist the message.
	 */
	public static TaskLogMessage newERRORLogMessage(TaskExecutionContext taskExecutionContext, String msg, Serializable... data){
		return new TaskLogMessage(taskExecutionContext, Level.SEVERE, msg, data);
	}
	
	public static TaskLogMessage newWARNLogMessage(TaskExecutionContext taskExecutionContext, String msg, Serializable... data){
		return new TaskLogMessage(taskExecutionContext, Level.WARNING, msg, data);
	}
	
	public static TaskLogMessage newINFOLogMessage(TaskExecutionContext taskExecutionContext, String msg, Serializable... data){
		return new TaskLogMessage(taskExecutionContext, Level.INFO, msg, data);
	}
	
	public static TaskLogMessage newCONFIGLogMessage(TaskExecutionContext taskExecutionContext, String msg, Serializable... data){
		return new TaskLogMessage(taskExecutionContext, Level.CONFIG, msg, data);
	}
	
	/**
	 * Marks the message as coming from the agent. It keeps the agent's own date and stores its
	 * text as the parameter of AGENT_TASK_MESSAGE_STRING.
	 */
	public static TaskLogMessage newAgentLogMessage(TaskExecutionContext taskExecutionContext, Level level, Date date, String message){
		return new TaskLogMessage(
				taskExecutionContext,
				com.dalralin.backup.server.om.entity.TaskLogMessage.LogMessageSource.AGENT, 
				level, 
				AGENT_TASK_MESSAGE_STRING, 
				date, 
				message
		);
	}
	
	/**
	 * Only constructs the point. Nothing is persisted here.
	 */
	public static MergedRecoveryPoint newMergedRecoveryPoint(TaskExecutionContext taskExecutionContext, Long recoveryPointID, Date date){
		return new MergedRecoveryPoint(taskExecutionContext, recoveryPointID, date);
	}
	
	/**
	 * Looks up the single data row for the given instance and key. Every spec read and write in
	 * this class goes through this lookup.
	 */
	public static TaskInstanceData getTaskInstanceData(TaskInstance taskInstance, String mapKey){	
		List<QueryParameter> params = new ArrayList<QueryParameter>();
		params.add(new QueryParameter("taskInstance","taskInstance", taskInstance, QueryComparisonOperator.EQUAL) );
		params.add(new QueryParameter("mapKey","mapKey", mapKey, QueryComparisonOperator.EQUAL) );
		
		return EntityManagerFacade.getSinglePOJOResultForQueryParameters(
				TaskInstanceData.class, 
				QueryLogicalOperator.AND, 
				params
		);
	}
	
	/**
	 * Returns the stored value, or null when there is no row for the key.
	 */
	public static Serializable getTaskInstanceDataValue( TaskInstance taskInstance, String mapKey ) {
		TaskInstanceData taskInstanceData = getTaskInstanceData(taskInstance,mapKey);
		if( taskInstanceData == null )
			return null;
		else
			return taskInstanceData.getData();
	}
	
	/**
	 * Updates the existing row or creates a new one, then merges it. Writing only through this
	 * method keeps one row per instance and key.
	 */
	public static void setTaskInstanceData(TaskInstance taskInstance, String mapKey, Serializable data) throws PersistenceException{		
		TaskInstanceData taskInstanceData = getTaskInstanceData(taskInstance,mapKey);
		
		if( taskInstanceData != null ) {
			taskInstanceData.setData(data);
		}
		
		if( taskInstanceData == null ) {
			taskInstanceData = new TaskInstanceData(taskInstance, mapKey, data);
		}
		
		EntityManagerFacade.mergePOJO(taskInstanceData);
	}
	
	/**
	 * Does nothing when there is no row for the key.
	 */
	public static void removeTaskInstanceData(TaskInstance taskInstance, String mapKey) throws PersistenceException {
		TaskInstanceData taskInstanceData = getTaskInstanceData(taskInstance, mapKey);
		if(taskInstanceData == null)
			return;
		EntityManagerFacade.removePOJO(taskInstanceData);
	}
	
	@SuppressWarnings("unchecked")
	public static List<TaskInstanceData> getAllTaskInstanceData( TaskInstance taskInstance ) {
		QueryParameter param = new QueryParameter("taskInstance", "taskInstance", taskInstance, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.findPOJOByQueryParameter(TaskInstanceData.class, param);
	}
	
	
	/**
	 * Builds a key-to-value map from every data row of the instance. A null query result gives an
	 * empty map, and a repeated key keeps the value seen last.
	 */
	public static Map<String, Serializable> getTaskInstanceDataMap( TaskInstance taskInstance ) {
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		List<TaskInstanceData> taskDataList = getAllTaskInstanceData(taskInstance);
		if( taskDataList == null )
			return map;
		
		for( TaskInstanceData taskData : taskDataList ) {
			map.put( taskData.getMapKey(),  taskData.getData());
		}
		
		return map;
	}
	
	
	
	@SuppressWarnings("unchecked")
	public static List<TaskExecutionContextData> getAllTaskExecutionContextData( TaskExecutionContext taskExecutionContext ) {
		// The context is part of a composite id, so the query path goes through "id".
		QueryParameter param = new QueryParameter("id.taskExecutionContext", "taskExecutionContext", taskExecutionContext, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.findPOJOByQueryParameter(TaskExecutionContextData.class, param);
	}
	
	
	/**
	 * Same map building as getTaskInstanceDataMap, but for the execution-context rows.
	 */
	public static Map<String, Serializable> getTaskExecutionContextDataMap( TaskExecutionContext taskExecutionContext ) {
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		List<TaskExecutionContextData> taskDataList = getAllTaskExecutionContextData(taskExecutionContext);
		if( taskDataList == null )
			return map;
		
		for( TaskExecutionContextData taskData : taskDataList ) {
			map.put( taskData.getMapKey(),  taskData.getData());
		}
		
		return map;
	}
	
	@SuppressWarnings("unchecked")
	public static List<TaskSchedule> getAllTaskSchedules( TaskInstance taskInstance ) {
		QueryParameter param = new QueryParameter("taskInstance", "taskInstance", taskInstance, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.findPOJOByQueryParameter(TaskSchedule.class, param);
	}
	
	/**
	 * Returns the first task schedule of the given task instance, or null if it has none
	 */
	public static TaskSchedule getPrimaryTaskSchedule( TaskInstance taskInstance){
		// "First" means the first in the order the query returns, since no ordering is requested.
		List<TaskSchedule> taskScheduleList = TaskFacade.getAllTaskSchedules(taskInstance);
		if( taskScheduleList == null || taskScheduleList.isEmpty())
			return null;
		
		return taskScheduleList.get(0);
	}
	
	/**
	 * True exactly when getPrimaryTaskSchedule finds at least one schedule.
	 */
	public static Boolean taskInstanceHasSchedule( TaskInstance taskInstance) {
		TaskSchedule taskSchedule = getPrimaryTaskSchedule(taskInstance);
		if( taskSchedule == null )
			return false;
		else
			return true;
	}

	/**
	 * The restored database rows are keyed by a composite id containing the context.
	 */
	@SuppressWarnings("unchecked")
	public static List<RestoredDatabasePK> getRestoredDatabaseIDs(TaskExecutionContext taskExecutionContext) {
		QueryParameter param = new QueryParameter("id.taskExecutionContext", "taskExecutionContext", taskExecutionContext, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.getPrimaryKeysForPOJO(RestoredDatabase.class, param);
	}
	
	/**
	 * Loads each key with a separate findPOJO call and keeps the input order. Whatever each lookup
	 * returns is added, so a key with no row adds null at that position.
	 */
	public static List<RestoredDatabase> getRestoredDatabases(List<RestoredDatabasePK> primaryKeys) {
		List<RestoredDatabase> restoredDatabaseList = new ArrayList<RestoredDatabase>();
		for(RestoredDatabasePK primaryKey : primaryKeys) {
			restoredDatabaseList.add(EntityManagerFacade.findPOJO(RestoredDatabase.class, primaryKey));
		}
		return restoredDatabaseList;
	}

	
	/**
	 * Lists the keys of the tables under one restored database. The parent database is part of the
	 * composite id.
	 */
	@SuppressWarnings("unchecked")
	public static List<RestoredTablePK> getRestoredTableIDs(RestoredDatabase restoredDatabase) {
		QueryParameter param = new QueryParameter("id.restoredDatabase", "restoredDatabase", restoredDatabase, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.getPrimaryKeysForPOJO(RestoredTable.class, param);
	}
	
	/**
	 * One lookup per key, in input order, like getRestoredDatabases.
	 */
	public static List<RestoredTable> getRestoredTables(List<RestoredTablePK> primaryKeys) {
		List<RestoredTable> restoredTableList = new ArrayList<RestoredTable>();
		for(RestoredTablePK primaryKey : primaryKeys) {
			restoredTableList.add(EntityManagerFacade.findPOJO(RestoredTable.class, primaryKey));
		}
		return restoredTableList;
	}
	
	
	/**
	 * Lists the keys of the views under one restored database, with the same composite-id query as
	 * for tables.
	 */
	@SuppressWarnings("unchecked")
	public static List<RestoredViewPK> getRestoredViewIDs(RestoredDatabase restoredDatabase) {
		QueryParameter param = new QueryParameter("id.restoredDatabase", "restoredDatabase", restoredDatabase, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.getPrimaryKeysForPOJO(RestoredView.class, param);
	}
	
	/**
	 * One lookup per key, in input order.
	 */
	public static List<RestoredView> getRestoredViews(List<RestoredViewPK> primaryKeys) {
		List<RestoredView> restoredViewList = new ArrayList<RestoredView>();
		for(RestoredViewPK primaryKey : primaryKeys) {
			restoredViewList.add(EntityManagerFacade.findPOJO(RestoredView.class, primaryKey));
		}
		
		return restoredViewList;
	}
	
	/**
	 * Lists the keys of the stored procedures under one restored database, with the same
	 * composite-id query.
	 */
	@SuppressWarnings("unchecked")
	public static List<RestoredStoredProcedurePK> getRestoredStoredProcedureIDs(RestoredDatabase restoredDatabase) {
		QueryParameter param = new QueryParameter("id.restoredDatabase", "restoredDatabase", restoredDatabase, QueryComparisonOperator.EQUAL );
		return EntityManagerFacade.getPrimaryKeysForPOJO(RestoredStoredProcedure.class, param);
	}
	
	/**
	 * One lookup per key, in input order.
	 */
	public static List<RestoredStoredProcedure> getRestoredStoredProcedures(List<RestoredStoredProcedurePK> primaryKeys) {
		List<RestoredStoredProcedure> restoredStoredProcedureList = new ArrayList<RestoredStoredProcedure>();
		for(RestoredStoredProcedurePK primaryKey : primaryKeys) {
			restoredStoredProcedureList.add(EntityManagerFacade.findPOJO(RestoredStoredProcedure.class, primaryKey));
		}
		
		return restoredStoredProcedureList;
	}
	
	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public static List<Class<? extends Task>> getTaskClasses(){
		return TASK_CLASSES;
	}
	
	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public static List<FrequencyType> getFrequencyTypes(){
		return FREQUENCY_TYPES;
	}
	
	/**
	 * Uses the JVM default locale.
	 */
	public static String getTaskTypeString(Class<? extends Task> clazz) {
		return getTaskTypeString(clazz, null);
	}
	
	/**
	 * A null locale falls back to the JVM default. A class without a label key raises
	 * IllegalArgumentException. Otherwise the mapped key is resolved through Msg for that locale.
	 */
	public static String getTaskTypeString(Class<? extends Task> clazz, Locale locale) {
		if(locale == null) {
			locale = Locale.getDefault();
		}
		
		if(TASK_NAME_MAP.containsKey(clazz) == false) {
			throw new IllegalArgumentException("Task class is not mapped to a name");
		}
		
		return Msg.createMsg(locale, TASK_NAME_MAP.get(clazz)).toString();
	}
	
}

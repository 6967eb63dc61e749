/*
 * Builds and sends one HTML e-mail report for a scheduled task execution. run calls setUp, which
 * loads the report spec from the task instance and persists fresh stats. It then calls sendEmail,
 * which reads SMTP settings, resolves recipients through getEmailAddresses, renders data tables
 * through buildDataTableStrings, embeds the images those tables collected and sends the message.
 * Any fatal problem stores an alert in emailAlert and returns early, which run turns into the
 * ERROR state. Per-recipient, per-group and per-image problems only add warnings and sending
 * continues. checkInterrupt between steps lets a cancelled task stop at the next step boundary.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.facade.EmailReportingUtil;
import com.dalralin.backup.server.facade.ServerFacade;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Group;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.pojo.IPOJO;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.worker.WorkerException;
import com.dalralin.backup.server.worker.reporting.BaseReportWorker;
import com.dalralin.backup.server.worker.reporting.TaskHistoryReportWorker;
import com.dalralin.util.LocalizedException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.activation.URLDataSource;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;

/**
 * Relies on BaseTask for ctx, the alert helpers, checkInterrupt and context-data persistence.
 */
public class EmailReportingTask extends BaseTask implements Task{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LoggerFactory.getLogger(EmailReportingTask.class);
	@I18NMessage("Failed to send e-mail report")
	public static final String FAILED_TO_SEND_EMAIL_REPORT = "Errors.Main.failed-to-send-email-report";
	@I18NMessage("Could not read SMTP settings from server.properties")
	public static final String COULD_NOT_READ_SMTP_SETTINGS_FROM_SERVER_PROPERTIES = "Errors.Main.could-not-read-smtp-settings-from-server-properties";
	@I18NMessage("From address (''{0}'') is invalid")
	public static final String FROM_ADDRESS_IS_INVALID = "Errors.Main.from-address-is-invalid";
	@I18NMessage("To address is invalid (''{0}'') is invalid")
	public static final String TO_ADDRESS_IS_INVALID = "Errors.Main.to-address-is-invalid";
	@I18NMessage("Failed to generate report contents")
	public static final String FAILED_TO_GENERATE_REPORT_CONTENTS = "Errors.Main.failed-to-generate-report-contents";
	@I18NMessage("Failed to set the HTML content of the e-mail")
	public static final String FAILED_TO_SET_THE_HTML_CONTENT_OF_THE_EMAIL = "Errors.Main.failed-to-set-the-html-content-of-the-email";
	@I18NMessage("Unable to dispatch e-mail to SMTP host")
	public static final String UNABLE_TO_DISPATCH_EMAIL_TO_SMTP_HOST = "Errors.Main.unable-to-dispatch-email-to-smtp-host";
	@I18NMessage("Unable to deliver report to all receipients")
	public static final String UNABLE_TO_DELIVER_REPORT_TO_ALL_RECEIPIENTS = "Alerts.Main.unable-to-deliver-report-to-all-receipients";
	@I18NMessage("User (''{0}'') no longer exists on this CDP server")
	public static final String USER_NO_LONGER_EXISTS_ON_THIS_CDP_SERVER = "Warnings.Main.user-no-longer-exists-on-this-cdp-server";
	@I18NMessage("Group (''{0}'') no longer exists on this CDP server")
	public static final String GROUP_NO_LONGER_EXISTS_ON_THIS_CDP_SERVER = "Warnings.Main.group-no-longer-exists-on-this-cdp-server";
	@I18NMessage("No valid receipients for report")
	public static final String NO_VALID_RECEIPIENTS_FOR_REPORT = "Errors.Main.no-valid-receipients-for-report";
	@I18NMessage("Could not load base report template")
	public static final String COULD_NOT_LOAD_BASE_REPORT_TEMPLATE = "Errors.Main.could-not-load-base-report-template";
	@I18NMessage("Unable to attach all images to report")
	public static final String UNABLE_TO_ATTACH_ALL_IMAGES_TO_REPORT = "Alerts.Main.unable-to-attach-all-images-to-report";
	@I18NMessage("Failed to attach image ''{0}'' to report")
	public static final String FAILED_TO_ATTACH_IMAGE_TO_REPORT = "Errors.Main.failed-to-attach-image-to-report";
	@I18NMessage("No SMTP server has been configured for this CDP server")
	public static final String NO_SMTP_SERVER_HAS_BEEN_CONFIGURED_FOR_THIS_CDP_SERVER = "Errors.Main.no-smtp-server-has-been-configured-for-this-cdp-server";



	/**
	 * Static lookup from report object class to template file name, filled once in the static
	 * block; TaskExecutionContext is its only entry.
	 */
	protected static final Map<Class<? extends IPOJO<?, ?, ?>>, String> CLASS_TEMPLATE_MAP = new HashMap<Class<? extends IPOJO<?, ?, ?>>, String>();
	/**
	 * Static lookup from report object class to the worker class that renders it, filled alongside
	 * CLASS_TEMPLATE_MAP with the same single key.
	 */
	protected static final Map<Class<? extends IPOJO<?, ?, ?>>, Class<? extends BaseReportWorker>> CLASS_WORKER_MAP = new HashMap<Class<? extends IPOJO<?, ?, ?>>, Class<? extends BaseReportWorker>>();

	/**
	 * Assigned in setUp; sendEmail and both helpers dereference it, so setUp must run before them.
	 */
	protected EmailReportingSpec emailSpec;
	/**
	 * Records the recipients that actually resolved; it is rewritten into the execution context so
	 * it can be inspected after the run.
	 */
	protected EmailReportingStats emailStats;
	/**
	 * Set only on fatal failures; null at the end means success. Warnings go through the
	 * assureAlertWarn helpers and leave this untouched.
	 */
	protected BaseTask.AppendedAlertData emailAlert;
	/**
	 * Maps an image content id to its source URL. It accumulates across all data table workers, so
	 * a later worker reusing an id replaces the earlier URL.
	 */
	protected Map<String, URL> attachments = new HashMap<String, URL>();

	static {

		CLASS_TEMPLATE_MAP.put(TaskExecutionContext.class, "task-history.vm");

		CLASS_WORKER_MAP.put(TaskExecutionContext.class, TaskHistoryReportWorker.class);

	}

	public EmailReportingTask(TaskExecutionContext ctx) {
		super(ctx);
	}



	/**
	 * setUp sits outside the try, so an exception there skips the state update. For example, an
	 * unparseable from address gives ERROR, while one bad recipient among several gives only a
	 * warning and FINISHED.
	 */
	public void run() throws InterruptedException {
		setUp();
		try {
			sendEmail();
		} finally {
			ctx.setState((emailAlert == null) ? TaskState.FINISHED : TaskState.ERROR);
		}		
	}

	/**
	 * Saves the context right away, so the spec and empty stats are stored before any mail work
	 * starts. The stats are keyed by this execution's context id.
	 */
	protected void setUp() {
		super.setUp();
		emailSpec = (EmailReportingSpec)TaskFacade.getTaskInstanceDataValue(ctx.getTaskInstance(), "emailSpec");
		setContextData("emailSpec", emailSpec);
		emailStats = new EmailReportingStats(ctx.getId());
		setContextData("emailStats", emailStats);
		saveTaskExecutionContext();
	}
	
	public boolean scheduleable() {
		return true;
	}

	/**
	 * Each early return leaves emailAlert set, so the order of checks decides which single error
	 * is reported. Settings are checked first, then the from address, then recipients, then
	 * content, and the send comes last.
	 */
	protected void sendEmail() throws InterruptedException {

		checkInterrupt();		

		String fromAddress = "";
		String toAddress = "";
		String smtpHost;
		try {
			fromAddress = ServerFacade.getServerProperties().getSmtpDefaultReturnAddress();
			smtpHost = ServerFacade.getServerProperties().getSmtpHost();
		} catch(IOException e) {
			emailAlert = alertErrorWithException(new LocalizedException(e, COULD_NOT_READ_SMTP_SETTINGS_FROM_SERVER_PROPERTIES), FAILED_TO_SEND_EMAIL_REPORT, COULD_NOT_READ_SMTP_SETTINGS_FROM_SERVER_PROPERTIES);
			return;
		}

		// A from address in the report spec overrides the server default
		if(emailSpec.getFromAddress() != null && !emailSpec.getFromAddress().equals("")) {
			fromAddress = emailSpec.getFromAddress();
		}

		// The host is checked after the from override, so a spec address cannot rescue a missing
		// host. Whitespace-only counts as missing.
		if(smtpHost == null || smtpHost.trim().equals("")) {
			emailAlert = alertError(FAILED_TO_SEND_EMAIL_REPORT, NO_SMTP_SERVER_HAS_BEEN_CONFIGURED_FOR_THIS_CDP_SERVER);
			return;
		}

		checkInterrupt();

		HtmlEmail email = new HtmlEmail();

		email.setHostName(smtpHost);
		email.setSubject(emailSpec.getSubject());

		try {
			// setFrom validates the address, so a malformed server default or spec address fails
			// here before any recipient lookup.
			email.setFrom(fromAddress);
		} catch(EmailException e) {
			emailAlert  = alertErrorWithException(new LocalizedException(e, FROM_ADDRESS_IS_INVALID, fromAddress), FAILED_TO_SEND_EMAIL_REPORT, FROM_ADDRESS_IS_INVALID, fromAddress);
			return;
		}

		checkInterrupt();

		// Returns an empty set when no user, group member or explicit address produced an address;
		// that is treated as fatal.
		Set<String> emailAddresses = getEmailAddresses();

		if(emailAddresses.isEmpty()) {
			emailAlert = alertError(FAILED_TO_SEND_EMAIL_REPORT, NO_VALID_RECEIPIENTS_FOR_REPORT);
			return;
		}

		// Counts addresses that addTo accepted. Given three addresses with two rejected, two
		// warnings are raised and the mail goes to one; if all three are rejected, the count stays
		// 0 and the run fails.
		int addedCount = 0;

		for(String emailAddress: emailAddresses) {
			try {
				email.addTo(emailAddress);
				addedCount++;
			}catch(EmailException e) {
				assureAlertWarnWithException(new LocalizedException(e, TO_ADDRESS_IS_INVALID, emailAddress), UNABLE_TO_DELIVER_REPORT_TO_ALL_RECEIPIENTS, TO_ADDRESS_IS_INVALID, emailAddress);
			}			
		}

		checkInterrupt();

		if(addedCount == 0) {
			emailAlert = alertError(FAILED_TO_SEND_EMAIL_REPORT, NO_VALID_RECEIPIENTS_FOR_REPORT);
			return;
		}

		String headerHTML = EmailReportingUtil.getHeaderHTML();
		String footerHTML = EmailReportingUtil.getFooterHTML();

		List<String> dataTables;
		try {
			// A failure in any single data table aborts the whole report; no partial report is
			// sent.
			dataTables = buildDataTableStrings();
		} catch (WorkerException e) {
			emailAlert = alertErrorWithException(e, FAILED_TO_SEND_EMAIL_REPORT, FAILED_TO_GENERATE_REPORT_CONTENTS);
			return;
		}

		checkInterrupt();

		// Embed the images collected from the data table workers, keyed by content id
		for(String name: attachments.keySet()) {
			try {
				// The URL path becomes the embedded part's name and the map key its content id. A
				// failed image only warns, so the mail can go out with broken image references.
				email.embed(new URLDataSource(attachments.get(name)), attachments.get(name).getPath(), name);
			} catch (EmailException e) {
				assureAlertWarnWithException(new LocalizedException(e, FAILED_TO_ATTACH_IMAGE_TO_REPORT, attachments.get(name).getPath()), UNABLE_TO_ATTACH_ALL_IMAGES_TO_REPORT, FAILED_TO_ATTACH_IMAGE_TO_REPORT, attachments.get(name).getPath());						
			}
		}

		try {

			// The HTML is saved to the context as generatedHTML before being set on the message,
			// so the rendered report is kept even if setHtmlMsg or send fails afterwards.
			String fullHTMLOutput = EmailReportingUtil.getFullHTMLOutput(emailSpec.getSubject(), headerHTML, footerHTML, dataTables); 
			setContextData("generatedHTML", fullHTMLOutput);
			saveTaskExecutionContext();
			email.setHtmlMsg(fullHTMLOutput);
			// Plain-text alternative shown by clients that cannot render the HTML part.
			email.setTextMsg("Your e-mail client does not support HTML e-mails.");

		} catch (EmailException e){
			emailAlert = alertErrorWithException(new LocalizedException(e, FAILED_TO_SET_THE_HTML_CONTENT_OF_THE_EMAIL), FAILED_TO_SEND_EMAIL_REPORT, FAILED_TO_SET_THE_HTML_CONTENT_OF_THE_EMAIL);
			return;
		} catch (LocalizedException e) {
			emailAlert = alertErrorWithException(e, FAILED_TO_SEND_EMAIL_REPORT, FAILED_TO_SET_THE_HTML_CONTENT_OF_THE_EMAIL);
			return;
		}

		try {
			// A dispatch failure is fatal, but generatedHTML and emailStats were already saved to
			// the context.
			email.send();
		} catch (EmailException e) {
			emailAlert = alertErrorWithException(new LocalizedException(e, UNABLE_TO_DISPATCH_EMAIL_TO_SMTP_HOST), FAILED_TO_SEND_EMAIL_REPORT, UNABLE_TO_DISPATCH_EMAIL_TO_SMTP_HOST);
			return;
		}

	}

	/**
	 * Produces one HTML string per data table spec, in spec order. As a side effect it fills
	 * attachments with each worker's images.
	 */
	protected List<String> buildDataTableStrings() throws WorkerException, InterruptedException {

		List<String> dataTableStrings = new ArrayList<String>();

		for(EmailReportingDataTableSpec dataTableSpec: emailSpec.getDataTableSpecs()) {
			// Every table reports since the previous execution. With no previousExecutionTime
			// stored, as on a first run, the spec's lastEditedOn date is used instead.
			Date previousRunDate = (Date)TaskFacade.getTaskExecutionContextData(ctx, "previousExecutionTime");
			// On the first run, report since the spec was last edited
			if(previousRunDate == null) {
				previousRunDate = emailSpec.getLastEditedOn();
			}
			checkInterrupt();
			BaseReportWorker worker = EmailReportingUtil.getDataTableWorker(previousRunDate, dataTableSpec.getDataTableClass(), dataTableSpec.getParameterMap(), dataTableSpec.getExtendedOptions());

			checkInterrupt();
			// run must finish before getGeneratedHTML and getAttachments are read.
			worker.run();
			dataTableStrings.add(worker.getGeneratedHTML());

			attachments.putAll(worker.getAttachments());
		}

		return dataTableStrings;

	}

	/**
	 * Returns the union of direct users, members of groups and explicit addresses; the set
	 * collapses duplicates, such as a user listed both directly and through a group. Users and
	 * groups are reloaded by id to skip deleted entities. Users with blank addresses are dropped
	 * silently.
	 */
	protected Set<String> getEmailAddresses() throws InterruptedException {

		Set<String> emailAddresses = new HashSet<String>();

		for(User user: emailSpec.getUsers()) {
			checkInterrupt();
			// The name is captured before the reload, because find returns null for a deleted user
			// and the warning still needs the name.
			String username = user.getUsername();
			user = EntityManagerFacade.find(User.class, user.getId());
			if(user != null) {
				if(user.getEmailAddress() != null && !user.getEmailAddress().equals("")) {
					emailAddresses.add(user.getEmailAddress());
					emailStats.getUsers().add(user);
				}
			} else {
				assureAlertWarn(UNABLE_TO_DELIVER_REPORT_TO_ALL_RECEIPIENTS, USER_NO_LONGER_EXISTS_ON_THIS_CDP_SERVER, username);
			}
		}

		for(Group group: emailSpec.getGroups()) {
			checkInterrupt();
			String groupname = group.getName();
			group = EntityManagerFacade.find(Group.class, group.getId());
			if(group != null) {
				// The group is counted in stats even if none of its members has an address;
				// members themselves are not added to emailStats users.
				emailStats.getGroups().add(group);
				for(User user: group.getUsers()) {
					checkInterrupt();
					String username = user.getUsername();
					user = EntityManagerFacade.find(User.class, user.getId());
					if(user != null) {
						if(user.getEmailAddress() != null && !user.getEmailAddress().equals("")) {
							emailAddresses.add(user.getEmailAddress());							
						}
					} else {
						assureAlertWarn(UNABLE_TO_DELIVER_REPORT_TO_ALL_RECEIPIENTS, USER_NO_LONGER_EXISTS_ON_THIS_CDP_SERVER, username);
					}
				}
			} else {
				assureAlertWarn(UNABLE_TO_DELIVER_REPORT_TO_ALL_RECEIPIENTS, GROUP_NO_LONGER_EXISTS_ON_THIS_CDP_SERVER, groupname);
			}
		}

		// Explicit addresses are added without checks here; invalid ones are caught later by addTo
		// in sendEmail.
		emailAddresses.addAll(this.emailSpec.getEmailAddresses());
		this.emailStats.getEmailAddresses().addAll(this.emailSpec.getEmailAddresses());
		// The stats are stored and saved again so the resolved recipients persist even when
		// sending later fails.
		setContextData("emailStats", emailStats);
		saveTaskExecutionContext();
		return emailAddresses;
	}

}

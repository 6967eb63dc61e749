/*
 * Runs email report tasks end to end on Derby, Hibernate, Velocity and the task scheduler. All
 * four are started once, with a temp directory as both the configuration directory and the data
 * path. report builds an EmailReportInfo whose data table lists FINISHED task runs, and ran stores
 * such runs. createReport and editReport store the report as a task instance with a schedule, and
 * launch starts that task and polls until its context reaches FINISHED or ERROR. The mailing tests
 * write server.properties through smtpHost before launching, and a GreenMail SMTP server on
 * localhost collects the messages sent.
 */
package com.dalralin.backup.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.GlobalUtil;
import com.dalralin.HibernateWrapper;
import com.dalralin.TaskSchedulerWrapper;
import com.dalralin.VelocityWrapper;
import com.dalralin.backup.server.facade.EmailReportInfo;
import com.dalralin.backup.server.facade.TaskFacade;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.CrontabEntry;
import com.dalralin.backup.server.om.entity.Group;
import com.dalralin.backup.server.om.entity.TaskState;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.pojo.TaskAlert;
import com.dalralin.backup.server.om.pojo.TaskExecutionContext;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.pojo.TaskLogMessage;
import com.dalralin.backup.server.om.pojo.TaskSchedule;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;
import com.dalralin.backup.server.om.task.FrequencyType;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class EmailReportingTaskTest {
    /**
     * The temp directory used as config directory and Derby data path; smtpHost writes
     * server.properties into it.
     */
    private static File tmp;

    @BeforeClass
    public static void start() throws Exception {
        tmp = Files.createTempDirectory("email").toFile();
        GlobalUtil.configDir = tmp.getPath();
        DerbyWrapper.getInstance().setDataPath(tmp.getPath());
        DerbyWrapper.getInstance().start();
        HibernateWrapper.getInstance().start();
        // A relative path, resolved against the working directory of the test run.
        VelocityWrapper.getInstance().setTemplatesPath("conf/templates");
        VelocityWrapper.getInstance().start();
        // Started after the other wrappers and shut down first in stop.
        TaskSchedulerWrapper.getInstance().start();
    }

    @AfterClass
    public static void stop() throws Exception {
        TaskSchedulerWrapper.getInstance().shutdown();
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /** a report of the finished task runs */
    private static EmailReportInfo report(String subject, FrequencyType frequency) throws Exception {
        EmailReportingDataTableSpec table = new EmailReportingDataTableSpec();
        table.setDataTableClass(TaskExecutionContext.class);
        // Only runs in state FINISHED match this table, so runs that ended in ERROR are left out
        // of the report.
        table.getParameterMap().put("state", new QueryParameter<TaskState>("state", "state", TaskState.FINISHED, QueryComparisonOperator.EQUAL));
        EmailReportInfo report = new EmailReportInfo();
        report.setName(subject);
        report.setSubject(subject);
        report.setEnabled(true);
        report.setFrequencyType(frequency);
        // NOW reports use FrequencyType's NOW cron string, and any other frequency gets a daily
        // 06:00 entry.
        report.setCrontabEntry(new CrontabEntry(frequency == FrequencyType.NOW ? FrequencyType.getNOWCrontabString() : "0 0 6 * * ? *"));
        report.setDataTableSpecs(Collections.singletonList(table));
        return report;
    }

    /** stores a run of a task of the given name that ended in the given state */
    private static void ran(String name, TaskState state) throws Exception {
        TaskInstance instance = new TaskInstance();
        instance.setName(name);
        instance.setTaskClass(VacuumTask.class);
        instance.setEnabled(true);
        // The context is tied to a newly merged VacuumTask instance and has no schedule.
        TaskExecutionContext ctx = new TaskExecutionContext(EntityManagerFacade.mergePOJO(instance), null);
        ctx.setState(TaskState.RUNNING);
        ctx.setState(state);
        EntityManagerFacade.mergePOJO(ctx);
        // A short pause, so runs stored one after another, and a last-execution time set between
        // them, do not share a timestamp.
        Thread.sleep(20);
    }

    private static TaskInstance instance(EmailReportInfo report) {
        // Reloads the report's task instance by the id that createReport filled in.
        return EntityManagerFacade.findPOJO(TaskInstance.class, report.getTaskInstanceID());
    }

    @Test
    public void createAndEditStoreTheReportAndItsSchedule() throws Exception {
        EmailReportInfo created = TaskFacade.createReport(report("daily report", FrequencyType.DAILY));
        assertEquals("daily report", created.getSubject());
        // A DAILY report gets a next execution time from its crontab entry.
        assertNotNull(created.getNextExecutionTime());

        EmailReportInfo edit = report("edited report", FrequencyType.NOW);
        edit.setTaskInstanceID(created.getTaskInstanceID());
        edit.setEmailAddresses(Collections.singletonList("someone@localhost"));
        // Editing with the same task instance id replaces the report's settings on that instance.
        TaskFacade.editReport(edit);

        EmailReportInfo stored = new EmailReportInfo(instance(created));
        assertEquals("edited report", stored.getSubject());
        assertEquals(Collections.singletonList("someone@localhost"), stored.getEmailAddresses());
        assertEquals(FrequencyType.NOW, stored.getFrequencyType());
        // After the switch to NOW there is no next execution time, and the instance still has
        // exactly one schedule.
        assertNull(stored.getNextExecutionTime());
        assertEquals(1, TaskFacade.getAllTaskSchedules(instance(created)).size());
    }

    @Test
    public void previewListsTheFilteredRunsSinceTheLastRun() throws Exception {
        EmailReportInfo report = TaskFacade.createReport(report("preview", FrequencyType.NOW));
        ran("run-before", TaskState.FINISHED);
        TaskSchedule ts = TaskFacade.getPrimaryTaskSchedule(instance(report));
        // Marks the report as last run now, between run-before and run-after, so only runs stored
        // after this point count.
        ts.setLastExecutionTime(new Date());
        EntityManagerFacade.mergePOJO(ts);
        Thread.sleep(20);
        ran("run-after", TaskState.FINISHED);
        ran("run-failed", TaskState.ERROR);

        String html = TaskFacade.getReportPreviewHTML(report);
        assertTrue(html, html.contains("<title>preview</title>") && html.contains("run-after"));
        // run-before is older than the last run and run-failed ended in ERROR, so neither shows
        // up.
        assertFalse(html, html.contains("run-before") || html.contains("run-failed"));
    }

    private static void smtpHost(String host) throws Exception {
        // With an empty host this writes smtp.host with no value, which
        // withoutSmtpHostTheReportFails relies on.
        Files.write(new File(tmp, "server.properties").toPath(),
                ("smtp.host=" + host + "\nsmtp.default.return.address=cdp-server@localhost\n").getBytes());
    }

    private static User user(String name) throws Exception {
        User user = new User();
        user.setUsername(name);
        user.setEmailAddress(name + "@localhost");
        return EntityManagerFacade.mergePOJO(user);
    }

    /** launches the report's task and waits for its run to end */
    private static TaskExecutionContext launch(EmailReportInfo report) throws Exception {
        TaskInstance instance = instance(report);
        TaskFacade.launchTask(TaskFacade.getPrimaryTaskSchedule(instance));
        QueryParameter<TaskInstance> ofInstance = new QueryParameter<TaskInstance>("taskInstance", "taskInstance", instance, QueryComparisonOperator.EQUAL);
        // Checks every 100 ms, for up to 300 rounds (about 30 seconds), for any context of this
        // instance that has ended.
        for (int i = 0; i < 300; i++) {
            for (TaskExecutionContext ctx : EntityManagerFacade.findPOJOByQueryParameter(TaskExecutionContext.class, ofInstance)) {
                if (ctx.getState() == TaskState.FINISHED || ctx.getState() == TaskState.ERROR) {
                    return ctx;
                }
            }
            Thread.sleep(100);
        }
        // fail throws, so the return is only there for the compiler.
        fail("the report did not end");
        return null;
    }

    /**
     * Searches depth first and returns the first text/html part, or null if there is none.
     */
    private static String html(Part part) throws Exception {
        if (part.isMimeType("text/html")) {
            return (String) part.getContent();
        }
        String html = null;
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount() && html == null; i++) {
                html = html(multipart.getBodyPart(i));
            }
        }
        return html;
    }

    @Test
    public void launchedReportIsMailedToUsersGroupsAndAddresses() throws Exception {
        smtpHost("localhost");
        User member = user("member");
        Group group = new Group("group");
        group.getUsers().add(member);
        EmailReportInfo report = report("mailed", FrequencyType.NOW);
        report.setUsers(Collections.singletonList(user("user")));
        // The group is merged after its member is added, so member reaches the report only through
        // the group.
        report.setGroups(Collections.singletonList(EntityManagerFacade.mergePOJO(group)));
        report.setEmailAddresses(Collections.singletonList("list@localhost"));
        report = TaskFacade.createReport(report);
        ran("mailed-run", TaskState.FINISHED);

        // Listens for SMTP on localhost port 25, at the host written by smtpHost.
        GreenMail mail = new GreenMail(new ServerSetup(25, "localhost", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        try {
            TaskExecutionContext ctx = launch(report);
            assertEquals(TaskState.FINISHED, ctx.getState());
            String generated = (String) TaskFacade.getTaskExecutionContextData(ctx, "generatedHTML");
            assertTrue(generated, generated.contains("mailed-run"));
            EmailReportingStats stats = (EmailReportingStats) TaskFacade.getTaskExecutionContextData(ctx, "emailStats");
            // The stats keep one user, one group and the one plain address given.
            assertEquals(1, stats.getUsers().size());
            assertEquals(1, stats.getGroups().size());
            assertEquals(Collections.singletonList("list@localhost"), stats.getEmailAddresses());

            MimeMessage[] received = mail.getReceivedMessages();
            // Three recipients (the user, the group member and the plain address) give three
            // received messages, one per recipient.
            assertEquals(3, received.length);
            assertEquals("mailed", received[0].getSubject());
            String to = InternetAddress.toString(received[0].getRecipients(Message.RecipientType.TO));
            assertTrue(to, to.contains("user@localhost") && to.contains("member@localhost") && to.contains("list@localhost"));
            // Line ends come back as CRLF in the mail and are changed to LF before the comparison
            // with the stored HTML.
            assertEquals(generated, html(received[0]).replace("\r\n", "\n"));
        } finally {
            mail.stop();
        }
    }

    /** launches the report and checks that it failed with the given message */
    private static void assertFails(EmailReportInfo report, String messageKey) throws Exception {
        // The report is created and launched in one step. It must end in ERROR, with the
        // send-failure alert holding messageKey among its log messages.
        TaskExecutionContext ctx = launch(TaskFacade.createReport(report));
        assertEquals(TaskState.ERROR, ctx.getState());
        TaskAlert alert = TaskFacade.containsAlertWithKey(ctx, EmailReportingTask.FAILED_TO_SEND_EMAIL_REPORT);
        assertNotNull(alert);
        for (TaskLogMessage message : TaskFacade.getAlertLogMessages(alert)) {
            if (message.getMessageKey().equals(messageKey)) {
                return;
            }
        }
        fail("no alert message " + messageKey);
    }

    @Test
    public void withoutSmtpHostTheReportFails() throws Exception {
        smtpHost("");
        EmailReportInfo report = report("no host", FrequencyType.NOW);
        report.setEmailAddresses(Collections.singletonList("list@localhost"));
        assertFails(report, EmailReportingTask.NO_SMTP_SERVER_HAS_BEEN_CONFIGURED_FOR_THIS_CDP_SERVER);
    }

    @Test
    public void invalidFromAddressFails() throws Exception {
        smtpHost("localhost");
        EmailReportInfo report = report("bad from", FrequencyType.NOW);
        // The address list is valid, so only the sender address can make this run fail.
        report.setFromAddress("not an address");
        report.setEmailAddresses(Collections.singletonList("list@localhost"));
        assertFails(report, EmailReportingTask.FROM_ADDRESS_IS_INVALID);
    }

    @Test
    public void reportWithoutValidRecipientFails() throws Exception {
        smtpHost("localhost");
        EmailReportInfo report = report("bad to", FrequencyType.NOW);
        // The only recipient is not an address, and there are no users or groups, so no recipient
        // is left.
        report.setEmailAddresses(Collections.singletonList("not an address"));
        assertFails(report, EmailReportingTask.NO_VALID_RECEIPIENTS_FOR_REPORT);
    }
}

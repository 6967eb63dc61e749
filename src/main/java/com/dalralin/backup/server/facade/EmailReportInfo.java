/*
 * Builds a view object of an e-mail report from a stored task instance. The superclass constructor
 * takes the shared task fields. The recipients, sender, subject, data tables, send-if-empty flag
 * and last edit date are then copied from the EmailReportingSpec kept in the instance's data under
 * "emailSpec". getTaskClass tells the base class these views describe EmailReportingTask. The
 * no-argument constructor and the setters let callers build or change a view field by field.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.om.entity.Group;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.pojo.TaskInstance;
import com.dalralin.backup.server.om.task.Task;
import com.dalralin.backup.server.task.EmailReportingDataTableSpec;
import com.dalralin.backup.server.task.EmailReportingSpec;
import com.dalralin.backup.server.task.EmailReportingTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An e-mail report as the views see it: its task instance, schedule and spec.
 */
public class EmailReportInfo extends BaseTaskInfo {
    static final long serialVersionUID = 1L;

    /**
     * The list fields start empty, so a view built without a spec, or by the no-argument
     * constructor, has lists to add to rather than null.
     */
    protected List<EmailReportingDataTableSpec> dataTableSpecs = new ArrayList<EmailReportingDataTableSpec>();
    protected List<String> emailAddresses = new ArrayList<String>();
    protected String fromAddress;
    protected List<Group> groups = new ArrayList<Group>();
    protected Boolean sendIfEmpty;
    protected String subject;
    protected List<User> users = new ArrayList<User>();
    protected Date lastEditedOn;

    public EmailReportInfo() {
    }

    public EmailReportInfo(TaskInstance taskInstance) {
        super(taskInstance);
        // The cast throws ClassCastException if a different type is stored under "emailSpec".
        EmailReportingSpec spec = (EmailReportingSpec) TaskFacade.getTaskInstanceDataValue(taskInstance, "emailSpec");
        // Without a spec the lists stay empty and the other fields stay null. With one, each list
        // field takes whatever the spec's getter returns, which replaces the empty default and is
        // null if the spec holds null.
        if (spec != null) {
            this.dataTableSpecs = spec.getDataTableSpecs();
            this.emailAddresses = spec.getEmailAddresses();
            this.fromAddress = spec.getFromAddress();
            this.groups = spec.getGroups();
            this.sendIfEmpty = spec.getSendIfEmpty();
            this.subject = spec.getSubject();
            this.users = spec.getUsers();
            this.lastEditedOn = spec.getLastEditedOn();
        }
    }

    /**
     * Hook for BaseTaskInfo that names the task class this view belongs to.
     */
    @Override
    protected Class<? extends Task> getTaskClass() {
        return EmailReportingTask.class;
    }

    public List<EmailReportingDataTableSpec> getDataTableSpecs() {
        return dataTableSpecs;
    }

    public void setDataTableSpecs(List<EmailReportingDataTableSpec> dataTableSpecs) {
        this.dataTableSpecs = dataTableSpecs;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public Boolean getSendIfEmpty() {
        return sendIfEmpty;
    }

    public void setSendIfEmpty(Boolean sendIfEmpty) {
        this.sendIfEmpty = sendIfEmpty;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public Date getLastEditedOn() {
        return lastEditedOn;
    }

    public void setLastEditedOn(Date lastEditedOn) {
        this.lastEditedOn = lastEditedOn;
    }
}

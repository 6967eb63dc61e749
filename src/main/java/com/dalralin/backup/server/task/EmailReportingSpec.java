/*
 * Holds an e-mail report's settings as a serializable bean. Its accessors only store and return
 * fields, with no validation of the addresses, the subject or the sender.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.entity.Group;
import com.dalralin.backup.server.om.entity.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The settings of an e-mail report, kept as its task instance data.
 */
public class EmailReportingSpec implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list starts as an empty ArrayList, so a fresh spec returns empty lists rather than
     * null; a list becomes null only when a setter is given null.
     */
    private List<EmailReportingDataTableSpec> dataTableSpecs = new ArrayList<EmailReportingDataTableSpec>();
    private List<String> emailAddresses = new ArrayList<String>();
    private String fromAddress;
    private List<Group> groups = new ArrayList<Group>();
    /**
     * This is boxed, so null means the choice was never set and callers must decide what that
     * means.
     */
    private Boolean sendIfEmpty;
    private String subject;
    private List<User> users = new ArrayList<User>();
    /**
     * The Date is stored by reference and is not copied.
     */
    private Date lastEditedOn;

    /**
     * The live list is returned, so adding to it changes the spec without a setter call.
     */
    public List<EmailReportingDataTableSpec> getDataTableSpecs() {
        return dataTableSpecs;
    }

    public void setDataTableSpecs(List<EmailReportingDataTableSpec> dataTableSpecs) {
        // This replaces the list object itself, so a list obtained earlier from the getter no
        // longer belongs to this spec.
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

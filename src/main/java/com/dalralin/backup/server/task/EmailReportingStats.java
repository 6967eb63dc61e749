/*
 * Records the users, groups and addresses that an e-mail report run went to, tagged with that
 * run's context ID. There are no setters, so callers fill the three lists through the getters,
 * which return them live.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.om.entity.Group;
import com.dalralin.backup.server.om.entity.User;
import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Who an e-mail report run was sent to.
 */
public class EmailReportingStats implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Fixed by the constructor, with no setter here.
     */
    protected UUID contextID;
    protected List<User> users = new ArrayList<User>();
    protected List<Group> groups = new ArrayList<Group>();
    protected List<String> emailAddresses = new ArrayList<String>();

    public EmailReportingStats(UUID contextID) {
        this.contextID = contextID;
    }

    public List<User> getUsers() {
        return users;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }
}

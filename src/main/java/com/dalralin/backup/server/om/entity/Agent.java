/*
 * Persists an agent's host, name, description, operating system type and a MySQL add-on flag under
 * an embedded UUID key. Equality and hashing use only that key.
 */
package com.dalralin.backup.server.om.entity;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class Agent implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AgentOSType {
        WINDOWS, LINUX
    }

    @EmbeddedId
    private UUID id = new UUID();
    private String host;
    private String name;
    private String description;
    /**
     * Stored by constant name, so renaming a constant leaves already-stored rows without a match.
     */
    @Enumerated(EnumType.STRING)
    private AgentOSType agentOSType;
    /**
     * New agents start with the add-on off rather than null.
     */
    private Boolean mySQLAddOnEnabled = false;

    protected Agent() {
    }

    public Agent(String host, String name) {
        this.host = host;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAgentOSType(AgentOSType agentOSType) {
        this.agentOSType = agentOSType;
    }

    public Boolean getMySQLAddOnEnabled() {
        return mySQLAddOnEnabled;
    }

    public void setMySQLAddOnEnabled(Boolean mySQLAddOnEnabled) {
        this.mySQLAddOnEnabled = mySQLAddOnEnabled;
    }

    /**
     * Agents with equal ids are equal, whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Agent && id.equals(((Agent) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

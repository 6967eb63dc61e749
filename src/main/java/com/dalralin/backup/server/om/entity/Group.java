/*
 * Persists a named user group under an embedded UUID key. Its members are a many-to-many set
 * loaded eagerly with the group. getUsers returns the entity's own set, so changes made through it
 * are changes to the group.
 */
package com.dalralin.backup.server.om.entity;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

@Entity(name = "UserGroup")
@Table(name = "GROUPS")
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private UUID id = new UUID();
    private String name;
    @ManyToMany(fetch = FetchType.EAGER)
    private Set<User> users = new HashSet<User>();

    protected Group() {
    }

    public Group(String name) {
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Set<User> getUsers() {
        return users;
    }
}

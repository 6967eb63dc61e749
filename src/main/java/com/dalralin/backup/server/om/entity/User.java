/*
 * Persists a login account under an embedded UUID key: its username, password, enabled flag,
 * e-mail address and granted authorities. The authorities list is the inverse side of
 * Authority.user and is loaded eagerly. Its rows are saved and deleted together with the user.
 * Equality and hashing use only the id.
 */
package com.dalralin.backup.server.om.entity;

import com.dalralin.backup.server.om.uuid.UUID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "USERS")
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private UUID id = new UUID();
    /**
     * The column is unique, so storing a second user with the same username fails in the database.
     */
    @Column(unique = true)
    private String username;
    private String password;
    /**
     * New users are enabled unless set otherwise.
     */
    private Boolean enabled = true;
    private String emailAddress;
    /**
     * Through orphanRemoval, an Authority removed from this list is deleted. The mapping is owned
     * by Authority, so an added entry must also name this user as its user.
     */
    @OneToMany(mappedBy = "user", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    private List<Authority> grantedAuthorities = new ArrayList<Authority>();

    public UUID getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public List<Authority> getGrantedAuthorities() {
        return grantedAuthorities;
    }

    public void setGrantedAuthorities(List<Authority> grantedAuthorities) {
        this.grantedAuthorities = grantedAuthorities;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof User && id.equals(((User) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

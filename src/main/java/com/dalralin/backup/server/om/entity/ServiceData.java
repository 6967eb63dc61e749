/*
 * Persists a string of up to 4000 characters under a Long key that the caller chooses. No
 * generator is set, so the id given to the constructor must be unique.
 */
package com.dalralin.backup.server.om.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * A value the general service keeps under a numeric key.
 */
@Entity
public class ServiceData implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Long id;
    @Column(length = 4000)
    private String data;

    protected ServiceData() {
    }

    public ServiceData(Long id, String data) {
        this.id = id;
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

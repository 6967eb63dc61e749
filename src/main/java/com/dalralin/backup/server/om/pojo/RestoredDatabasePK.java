/*
 * Composite key of a restored database: the run and the database name, compared part by part with
 * Objects.equals so either part may be null.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class RestoredDatabasePK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Held as a reference to the run entity; equality here uses the run's equals, which compares
     * UUIDs.
     */
    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    private String databaseName;

    protected RestoredDatabasePK() {
    }

    public RestoredDatabasePK(TaskExecutionContext taskExecutionContext, String databaseName) {
        this.taskExecutionContext = taskExecutionContext;
        this.databaseName = databaseName;
    }

    public TaskExecutionContext getTaskExecutionContext() {
        return taskExecutionContext;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RestoredDatabasePK && Objects.equals(taskExecutionContext, ((RestoredDatabasePK) o).taskExecutionContext) && Objects.equals(databaseName, ((RestoredDatabasePK) o).databaseName);
    }

    @Override
    public int hashCode() {
        // Objects.hash mixes the same two parts as equals, so equal keys give equal hashes.
        return Objects.hash(taskExecutionContext, databaseName);
    }
}

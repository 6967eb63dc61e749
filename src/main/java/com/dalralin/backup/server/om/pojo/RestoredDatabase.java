/*
 * Records a database restored by one run, keyed by the run plus the database name, so a name
 * appears at most once per run. The restored tables, views and stored procedures of that database
 * key on this record.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * A database that a database restore task restored.
 */
@Entity
public class RestoredDatabase implements IPOJO<RestoredDatabasePK, TaskExecutionContext, RestoredDatabase> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RestoredDatabasePK id;

    protected RestoredDatabase() {
    }

    public RestoredDatabase(TaskExecutionContext taskExecutionContext, String databaseName) {
        this.id = new RestoredDatabasePK(taskExecutionContext, databaseName);
    }

    public RestoredDatabasePK getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RestoredDatabase && id.equals(((RestoredDatabase) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

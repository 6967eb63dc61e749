/*
 * Composite key of a restored table: the owning database record and the table name, compared and
 * hashed together. It has no getters.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class RestoredTablePK implements Serializable {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private RestoredDatabase restoredDatabase;
    private String tableName;

    protected RestoredTablePK() {
    }

    public RestoredTablePK(RestoredDatabase restoredDatabase, String tableName) {
        this.restoredDatabase = restoredDatabase;
        this.tableName = tableName;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals lets either part be null; the database part compares by the run and
        // database name held in its key.
        return o instanceof RestoredTablePK && Objects.equals(restoredDatabase, ((RestoredTablePK) o).restoredDatabase) && Objects.equals(tableName, ((RestoredTablePK) o).tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(restoredDatabase, tableName);
    }
}

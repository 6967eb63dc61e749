/*
 * Records a table restored within a restored database. Its key pairs the database record with the
 * table name, so each table name is kept once per database per run.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * A table of a restored database.
 */
@Entity
public class RestoredTable implements IPOJO<RestoredTablePK, RestoredDatabase, RestoredTable> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RestoredTablePK id;

    protected RestoredTable() {
    }

    public RestoredTable(RestoredDatabase restoredDatabase, String tableName) {
        this.id = new RestoredTablePK(restoredDatabase, tableName);
    }

    public RestoredTablePK getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the key.
        return o instanceof RestoredTable && id.equals(((RestoredTable) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

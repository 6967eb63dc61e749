/*
 * Records a stored procedure restored within a restored database. The key pairs that database
 * record with the procedure name, so each name is kept once per database per run.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * A stored procedure of a restored database.
 */
@Entity
public class RestoredStoredProcedure implements IPOJO<RestoredStoredProcedurePK, RestoredDatabase, RestoredStoredProcedure> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RestoredStoredProcedurePK id;

    protected RestoredStoredProcedure() {
    }

    public RestoredStoredProcedure(RestoredDatabase restoredDatabase, String procedureName) {
        this.id = new RestoredStoredProcedurePK(restoredDatabase, procedureName);
    }

    public RestoredStoredProcedurePK getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the key only, and the key in turn compares the database record through
        // its own key.
        return o instanceof RestoredStoredProcedure && id.equals(((RestoredStoredProcedure) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

/*
 * Composite key of a restored stored procedure: the owning database record and the procedure name,
 * each compared with Objects.equals, which tolerates nulls.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class RestoredStoredProcedurePK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database record carries the run, so two runs restoring the same procedure name give
     * different keys.
     */
    @ManyToOne
    private RestoredDatabase restoredDatabase;
    private String procedureName;

    protected RestoredStoredProcedurePK() {
    }

    public RestoredStoredProcedurePK(RestoredDatabase restoredDatabase, String procedureName) {
        this.restoredDatabase = restoredDatabase;
        this.procedureName = procedureName;
    }

    public String getProcedureName() {
        return procedureName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RestoredStoredProcedurePK && Objects.equals(restoredDatabase, ((RestoredStoredProcedurePK) o).restoredDatabase) && Objects.equals(procedureName, ((RestoredStoredProcedurePK) o).procedureName);
    }

    @Override
    public int hashCode() {
        // Hash built from the same two parts as equals.
        return Objects.hash(restoredDatabase, procedureName);
    }
}

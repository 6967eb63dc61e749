/*
 * Records a view restored within a restored database. Its key pairs the database record with the
 * view name, so each view name is kept once per database per run.
 */
package com.dalralin.backup.server.om.pojo;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * A view of a restored database.
 */
@Entity
public class RestoredView implements IPOJO<RestoredViewPK, RestoredDatabase, RestoredView> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private RestoredViewPK id;

    protected RestoredView() {
    }

    public RestoredView(RestoredDatabase restoredDatabase, String viewName) {
        this.id = new RestoredViewPK(restoredDatabase, viewName);
    }

    public RestoredViewPK getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash use only the key.
        return o instanceof RestoredView && id.equals(((RestoredView) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

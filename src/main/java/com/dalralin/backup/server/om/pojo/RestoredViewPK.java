/*
 * Composite key of a restored view: the owning database record and the view name, each compared
 * with Objects.equals so either may be null.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class RestoredViewPK implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The database record carries the run, so the same view name restored by two runs gives two
     * distinct keys.
     */
    @ManyToOne
    private RestoredDatabase restoredDatabase;
    private String viewName;

    protected RestoredViewPK() {
    }

    public RestoredViewPK(RestoredDatabase restoredDatabase, String viewName) {
        this.restoredDatabase = restoredDatabase;
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RestoredViewPK && Objects.equals(restoredDatabase, ((RestoredViewPK) o).restoredDatabase) && Objects.equals(viewName, ((RestoredViewPK) o).viewName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(restoredDatabase, viewName);
    }
}

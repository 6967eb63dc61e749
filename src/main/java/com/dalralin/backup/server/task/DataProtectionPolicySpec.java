/*
 * Holds a data protection policy's settings as a plain serializable bean with no logic. Each
 * setter stores exactly the reference it is given, and each getter returns the field as stored,
 * with no defaults, copies or checks.
 */
package com.dalralin.backup.server.task;

import com.dalralin.backup.server.db.DatabaseInstanceSpec;
import com.dalralin.backup.server.facade.FileExclusion;
import com.dalralin.backup.server.filebrowser.selection.FileBrowserSelectionModel;
import com.dalralin.backup.server.om.entity.User;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The settings of a data protection policy, kept as its task instance data.
 */
public class DataProtectionPolicySpec implements Serializable {
    private static final long serialVersionUID = 1L;

    /** how old recovery points are merged away */
    public enum RecoveryPointRotationType {
        /**
         * COUNT_BASED is the only rotation type, so any non-null value set here is this one.
         */
        COUNT_BASED
    }

    /**
     * The boxed Integer and Boolean settings stay null until they are set, so callers must treat
     * null as unset rather than as zero or false.
     */
    private Integer recoveryPointLimit;
    private Boolean forceMD5;
    private Boolean skipAllVSSWriters;
    private Boolean excludeKnownDiskSafes;
    private RecoveryPointRotationType recoveryPointRotationType;
    /**
     * The Date is stored by reference, so a later change to the caller's Date also changes this
     * spec.
     */
    private Date lastEdited;
    private User lastEditedBy;
    /**
     * The lists and the selection model are kept as given and have no empty default, so they are
     * null until set. Because these fields are not transient, their contents must be serializable
     * for the spec to serialize.
     */
    private List<DatabaseInstanceSpec> databaseInstances;
    private FileBrowserSelectionModel fileAndFolderExcludes;
    private List<FileExclusion> advancedExcludes;

    public Integer getRecoveryPointLimit() {
        return recoveryPointLimit;
    }

    public void setRecoveryPointLimit(Integer recoveryPointLimit) {
        this.recoveryPointLimit = recoveryPointLimit;
    }

    public Boolean getForceMD5() {
        return forceMD5;
    }

    public void setForceMD5(Boolean forceMD5) {
        this.forceMD5 = forceMD5;
    }

    public Boolean getSkipAllVSSWriters() {
        return skipAllVSSWriters;
    }

    public void setSkipAllVSSWriters(Boolean skipAllVSSWriters) {
        this.skipAllVSSWriters = skipAllVSSWriters;
    }

    public Boolean getExcludeKnownDiskSafes() {
        return excludeKnownDiskSafes;
    }

    public void setExcludeKnownDiskSafes(Boolean excludeKnownDiskSafes) {
        this.excludeKnownDiskSafes = excludeKnownDiskSafes;
    }

    public void setRecoveryPointRotationType(RecoveryPointRotationType recoveryPointRotationType) {
        this.recoveryPointRotationType = recoveryPointRotationType;
    }

    public void setLastEdited(Date lastEdited) {
        this.lastEdited = lastEdited;
    }

    public void setLastEditedBy(User lastEditedBy) {
        this.lastEditedBy = lastEditedBy;
    }

    public void setDatabaseInstances(List<DatabaseInstanceSpec> databaseInstances) {
        this.databaseInstances = databaseInstances;
    }

    public void setFileAndFolderExcludes(FileBrowserSelectionModel fileAndFolderExcludes) {
        this.fileAndFolderExcludes = fileAndFolderExcludes;
    }

    public void setAdvancedExcludes(List<FileExclusion> advancedExcludes) {
        this.advancedExcludes = advancedExcludes;
    }
}

/*
 * Records one recovery point handled by a merge run, keyed by the run and the recovery point's
 * number. Its state starts as QUEUED and its merge figures are optional.
 */
package com.dalralin.backup.server.om.pojo;

import com.dalralin.backup.server.om.entity.MergedRecoveryPointState;
import com.dalralin.backup.server.task.MergeRecoveryPointStats;

import java.util.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A recovery point that a task merges away, with its state and merge figures.
 */
@Entity
public class MergedRecoveryPoint implements IPOJO<MergedRecoveryPointID, TaskExecutionContext, MergedRecoveryPoint> {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private MergedRecoveryPointID id;
    @Enumerated(EnumType.STRING)
    private MergedRecoveryPointState state = MergedRecoveryPointState.QUEUED;
    @Lob
    private MergeRecoveryPointStats stats;
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdOnTimestamp;

    /**
     * Used by JPA to build loaded rows; id stays null here until the provider fills it.
     */
    protected MergedRecoveryPoint() {
    }

    public MergedRecoveryPoint(TaskExecutionContext taskExecutionContext, Long recoveryPointID, Date createdOnTimestamp) {
        this.id = new MergedRecoveryPointID(taskExecutionContext, recoveryPointID);
        this.createdOnTimestamp = createdOnTimestamp;
    }

    public MergedRecoveryPointID getId() {
        return id;
    }

    public MergedRecoveryPointState getState() {
        return state;
    }

    public void setState(MergedRecoveryPointState state) {
        this.state = state;
    }

    public MergeRecoveryPointStats getStats() {
        return stats;
    }

    public void setStats(MergeRecoveryPointStats stats) {
        this.stats = stats;
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash rest only on the composite key, so the same run and recovery point
        // match whatever their state or figures.
        return o instanceof MergedRecoveryPoint && id.equals(((MergedRecoveryPoint) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}

/*
 * Composite key pairing a run with a recovery point number. Two keys match when both parts match,
 * and the run part compares by its own UUID through TaskExecutionContext.equals.
 */
package com.dalralin.backup.server.om.pojo;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class MergedRecoveryPointID implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Stored as a join column referencing the run's key, not as a copy of the run.
     */
    @ManyToOne
    private TaskExecutionContext taskExecutionContext;
    private Long recoveryPointID;

    protected MergedRecoveryPointID() {
    }

    public MergedRecoveryPointID(TaskExecutionContext taskExecutionContext, Long recoveryPointID) {
        this.taskExecutionContext = taskExecutionContext;
        this.recoveryPointID = recoveryPointID;
    }

    public TaskExecutionContext getTaskExecutionContext() {
        return taskExecutionContext;
    }

    public Long getRecoveryPointID() {
        return recoveryPointID;
    }

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes each part null-tolerant, so two keys with both parts null are
        // equal.
        return o instanceof MergedRecoveryPointID
                && Objects.equals(taskExecutionContext, ((MergedRecoveryPointID) o).taskExecutionContext)
                && Objects.equals(recoveryPointID, ((MergedRecoveryPointID) o).recoveryPointID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskExecutionContext, recoveryPointID);
    }
}

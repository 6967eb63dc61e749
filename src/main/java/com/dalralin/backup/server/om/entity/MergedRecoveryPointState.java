/*
 * Merge lifecycle states; isFinished is true only for FINISHED, ERROR and CANCELLED.
 */
package com.dalralin.backup.server.om.entity;

public enum MergedRecoveryPointState {
    QUEUED, MERGING, FINISHED, ERROR, CANCELLED;

    public static boolean isFinished(MergedRecoveryPointState state) {
        return state == FINISHED || state == ERROR || state == CANCELLED;
    }
}

package com.dalralin.backup.server.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The merge figures of a recovery point, one per device of its disk safe.
 */
public class MergeRecoveryPointStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<MergeRecoveryPointDeviceStats> deviceStats = new ArrayList<MergeRecoveryPointDeviceStats>();

    public List<MergeRecoveryPointDeviceStats> getDeviceStats() {
        return deviceStats;
    }
}

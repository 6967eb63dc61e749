package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.uuid.UUID;

/** SHELL (to be written) */
public class DiskSafeFacade {
    public static void setLastAssociatedPolicyInfo(DiskSafePointer pointer, UUID policyId, String policyName) throws DiskSafeException {
        throw new UnsupportedOperationException();
    }
}

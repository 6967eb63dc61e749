package com.dalralin.util.safe;

import com.dalralin.ServerVersion;

/** The product this server is and its version text. */
public class SafeCommandTool {
    /** the product the trial is issued for */
    public static long getProductId() {
        return Activatable.ENTERPRISE_EDITION;
    }

    public static String formatVersion(long productId, boolean withName) {
        if (withName) {
            return SignedManifest.typeNameFromId(productId) + " " + ServerVersion.SERVER_VERSION_STR;
        }
        return ServerVersion.SERVER_VERSION_STR;
    }
}

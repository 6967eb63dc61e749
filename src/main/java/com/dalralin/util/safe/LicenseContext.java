package com.dalralin.util.safe;

/** What a licence check asks about the licence in force. */
public class LicenseContext {
    /** the product of the licence in force, else the product this server is */
    public Long getProductId() {
        LicenseInfo license = LicenseInfo.getCurrent();
        return license == null ? SafeCommandTool.getProductId() : license.getProductId();
    }

    public boolean isLicensed() {
        return LicenseManager2.isLicensed();
    }
}

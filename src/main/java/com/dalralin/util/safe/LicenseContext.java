package com.dalralin.util.safe;

/** SHELL (to be written) */
public class LicenseContext {
    public Long getProductId() {
        throw new UnsupportedOperationException();
    }

    public boolean isLicensed() {
        throw new UnsupportedOperationException();
    }
}

package com.dalralin.util.safe;

/** SHELL (to be written) */
public class LicenseInfo {
    public static LicenseInfo getInstance() {
        throw new UnsupportedOperationException();
    }

    public static LicenseInfo getCurrent() {
        throw new UnsupportedOperationException();
    }

    public void reload() {
    }
}

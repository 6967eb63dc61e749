package com.dalralin.util.safe;

/** SHELL (to be written) */
public class LicenseManager {
    public static long expiryHours = 720L;

    public static String hashPublicKey() throws ActivationException {
        throw new UnsupportedOperationException();
    }

    public static void createLicense(String path, String company, String nameVersion, long productId) throws Exception {
        throw new UnsupportedOperationException();
    }

    public static void printLicenseInfo(ConfigFileLock lock) {
    }
}

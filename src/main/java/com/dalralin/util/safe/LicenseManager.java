package com.dalralin.util.safe;

import com.dalralin.backup.server.om.uuid.UUID;
import com.dalralin.util.Util;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/** The trial licence: written at first start, signed with the server's own key; and the licence info in the log. */
public class LicenseManager {
    @I18NMessage("Trial license {0}: {1}, expires {2}")
    public static final String TRIAL_INFO = "Messages.Main.trial-license-info";
    @I18NMessage("License {0}: {1}, expires {2}")
    public static final String LICENSE_INFO = "Messages.Main.license-info";
    @I18NMessage("No license in force")
    public static final String NO_LICENSE = "Messages.Main.no-license-in-force";
    @I18NMessage("License valid: {0}; MySQL add-on: {1}; trial started before: {2}")
    public static final String LICENSE_STATE = "Messages.Main.license-state";
    @I18NMessage("License locked: the license data differ from those kept in the database")
    public static final String DATABASE_FLAGGED = "Errors.Main.license-locked-database";
    @I18NMessage("License locked: the license lease stamp lies ahead of the clock")
    public static final String CLOCK_FLAGGED = "Errors.Main.license-locked-clock";

    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);

    /** how long a trial lasts (hours) */
    public static final long TRIAL_HOURS = 720L;

    /**
     * the expiry of every trial written on this server's database, in hours since the epoch: the expiry of the first
     * trial made on it (LicenseManager2.checkLicense reads it from the service data)
     */
    public static long expiryHours;

    /** the SHA-1 digest (hex) of the server's public key */
    public static String hashPublicKey() throws ActivationException {
        return Util.toHex(CryptoUtil.digestPublicKey(CryptoUtil.loadKeyPairFromProperty().getPublic()));
    }

    /** writes a trial record of the product, valid until expiryHours, with the MySQL add-on */
    public static void createLicense(String path, String company, String nameVersion, long productId) throws Exception {
        SignedLicenseData record = new SignedLicenseData(new UUID(), System.currentTimeMillis(), expiryHours * 3600000L, productId);
        record.setFlags(Activatable.TRIAL_FLAG);
        record.addEntry(Activatable.COMPANY_ENTRY, company);
        record.addEntry(Activatable.PRODUCT_ENTRY, nameVersion);
        record.addFeature(Activatable.MYSQL_ADDON_FEATURE, 1L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record.writeTo(out);
        ConfigFileLock.fileLock.lock();
        try {
            Files.write(Paths.get(path), out.toByteArray());
        } finally {
            ConfigFileLock.fileLock.unlock();
        }
    }

    public static void printLicenseInfo(ConfigFileLock lock) {
        LicenseInfo license = lock.getLicense();
        if (license == null) {
            log.info(NO_LICENSE);
        } else {
            log.info(license.isTrial() ? TRIAL_INFO : LICENSE_INFO, license.getUuid(),
                    license.getEntry(Activatable.PRODUCT_ENTRY), license.getExpiration());
        }
        log.info(LICENSE_STATE, lock.isLicenseValidRed(), lock.isMySQLAddOnEnabled(), lock.isStartedTrial());
        if (lock.isDatabaseFlagged()) {
            log.warn(DATABASE_FLAGGED);
        }
        if (lock.isClockFlagged()) {
            log.warn(CLOCK_FLAGGED);
        }
    }
}

package com.dalralin.util.safe;

import com.dalralin.GlobalUtil;
import com.dalralin.ServerConstants;
import com.dalralin.backup.server.facade.ServerProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * The licence state loaded from the configuration directory: the licence in force (license.key when the
 * maker's keys verify it, else the trial in trial.key signed with the server's own key), whether it is
 * valid, its features, the tamper flags, and the installation settings of conf/server.properties.
 * fileLock guards the licence files.
 */
public class ConfigFileLock {
    @I18NMessage("License file {0} refused: {1}")
    public static final String LICENSE_FILE_REFUSED = "Errors.Main.license-file-refused";
    @I18NMessage("not this server''s trial")
    public static final String NOT_THIS_SERVERS_TRIAL = "Errors.Main.not-this-servers-trial";
    @I18NMessage("Could not read the license file {0}")
    public static final String COULD_NOT_READ_LICENSE_FILE = "Errors.Main.could-not-read-license-file";
    @I18NMessage("Could not write the license file {0}")
    public static final String COULD_NOT_WRITE_LICENSE_FILE = "Errors.Main.could-not-write-license-file";

    /** installation settings in conf/server.properties */
    public static final String AGENT_INSTALLED = "agent.installed";
    public static final String REMOTE_ACCESS_ENABLED = "remote.access.enabled";
    public static final String DEFAULT_AGENT_ENABLED = "default.agent.enabled";

    public static final Lock fileLock = new ReentrantLock();
    public static boolean licenseValid;
    private static final Logger log = LoggerFactory.getLogger(ConfigFileLock.class);
    private static final ConfigFileLock instance = new ConfigFileLock();

    private String configDir = GlobalUtil.configDir;
    private ServerProperties settings;
    private LicenseInfo license;
    private byte[] trialRecord;
    private boolean startedTrial;
    private boolean databaseRed;
    private boolean clockRed;

    public static ConfigFileLock getInstance() {
        return instance;
    }

    /** loads the licence state from the configuration directory, with the tamper flags cleared */
    public static void load(String configDir) {
        instance.configDir = configDir;
        instance.startedTrial = false;
        instance.databaseRed = false;
        instance.clockRed = false;
        instance.reload();
    }

    /** reads the settings and the licence files again */
    public void reload() {
        fileLock.lock();
        try {
            settings = readSettings();
            license = readLicenseKey();
            trialRecord = null;
            LicenseInfo trial = readTrial();
            if (license == null) {
                license = trial;
            }
        } finally {
            fileLock.unlock();
        }
        update();
    }

    /** works out whether the licence in force is valid now */
    public void update() {
        Date expiration = getExpiration();
        licenseValid = license != null && (expiration == null || expiration.after(new Date()))
                && !databaseRed && !clockRed;
    }

    /** writes the trial held back to trial.key, so that replacing the file does not renew the trial */
    public void save() {
        if (trialRecord == null) {
            return;
        }
        File file = new File(configDir, ServerConstants.LICENSE_KEY_FILE);
        fileLock.lock();
        try {
            Files.write(file.toPath(), trialRecord);
        } catch (IOException e) {
            log.error(e, COULD_NOT_WRITE_LICENSE_FILE, file);
        } finally {
            fileLock.unlock();
        }
    }

    private ServerProperties readSettings() {
        File file = new File(configDir, ServerConstants.SERVER_PROPERTIES_FILE_NAME);
        try {
            return new ServerProperties(file);
        } catch (IOException e) {
            log.error(e, COULD_NOT_READ_LICENSE_FILE, file);
            return null;
        }
    }

    private LicenseInfo readLicenseKey() {
        byte[] data = readFile(ServerConstants.LICENSE_KEY_CRYPT_FILE);
        if (data == null) {
            return null;
        }
        try {
            return new LicenseInfo(new SignedManifest(data, 0, data.length));
        } catch (ActivationException e) {
            log.warn(LICENSE_FILE_REFUSED, ServerConstants.LICENSE_KEY_CRYPT_FILE, e.getMessage());
            return null;
        }
    }

    private LicenseInfo readTrial() {
        byte[] data = readFile(ServerConstants.LICENSE_KEY_FILE);
        if (data == null) {
            return null;
        }
        try {
            LicenseInfo trial = LicenseInfo.read(data, CryptoUtil.loadKeyPairFromProperty().getPublic());
            // the server's own key signs only its trial, which expires no later than the first trial on its database
            Date expiration = trial.getExpiration();
            if (!trial.isTrial() || !LicenseManager.hashPublicKey().equals(trial.getEntry(Activatable.COMPANY_ENTRY))
                    || expiration == null || expiration.getTime() > LicenseManager.expiryHours * 3600000L) {
                throw new LicenseException(NOT_THIS_SERVERS_TRIAL);
            }
            trialRecord = data;
            return trial;
        } catch (ActivationException e) {
            log.warn(LICENSE_FILE_REFUSED, ServerConstants.LICENSE_KEY_FILE, e.getMessage());
            return null;
        }
    }

    private byte[] readFile(String name) {
        File file = new File(configDir, name);
        if (!file.exists()) {
            return null;
        }
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            log.error(e, COULD_NOT_READ_LICENSE_FILE, file);
            return null;
        }
    }

    private boolean isSet(String key) {
        return settings != null && Boolean.parseBoolean(settings.getProperty(key));
    }

    public boolean isAgentInstalled() {
        return isSet(AGENT_INSTALLED);
    }

    public boolean isRemoteAccessEnabled() {
        return isSet(REMOTE_ACCESS_ENABLED);
    }

    public boolean isDefaultAgentEnabled() {
        return isSet(DEFAULT_AGENT_ENABLED);
    }

    /** the MySQL add-on: a feature of the valid licence in force */
    public boolean isMySQLAddOnEnabled() {
        return licenseValid && license != null && license.getFeature(Activatable.MYSQL_ADDON_FEATURE) == 1L;
    }

    /** a tamper flag locks the licence */
    public boolean isLocked() {
        return databaseRed || clockRed;
    }

    public boolean isLicenseValidRed() {
        return licenseValid;
    }

    /** the licence in force, or null */
    public LicenseInfo getLicense() {
        return license;
    }

    public Date getExpiration() {
        return license == null ? null : license.getExpiration();
    }

    /** the trial period kept in the service data differs from the trial's: the trial was started before */
    public void setStartedTrial__(boolean startedTrial) {
        this.startedTrial = startedTrial;
    }

    public boolean isStartedTrial() {
        return startedTrial;
    }

    public Object getLicenseData() {
        return license == null ? "" : license;
    }

    /** database flag: the licence data differ from those kept in the service data */
    public void isDatabaseStateRed__(boolean red) {
        databaseRed = red;
        update();
    }

    public boolean isDatabaseFlagged() {
        return databaseRed;
    }

    /** clock flag: the lease stamp kept in the service data lies ahead of the clock */
    public void isStateLicenseDeploy__(boolean red) {
        clockRed = red;
        update();
    }

    public boolean isClockFlagged() {
        return clockRed;
    }
}

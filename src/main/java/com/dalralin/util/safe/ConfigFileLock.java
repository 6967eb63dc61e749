package com.dalralin.util.safe;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/** SHELL (to be written) */
public class ConfigFileLock {
    public static final Lock fileLock = new ReentrantLock();
    public static boolean licenseValid;
    private static final ConfigFileLock instance = new ConfigFileLock();

    public static ConfigFileLock getInstance() {
        return instance;
    }

    public static void load(String configDir) {
    }

    public void update() {
    }

    public void save() {
    }

    public boolean isAgentInstalled() {
        return false;
    }

    public boolean isRemoteAccessEnabled() {
        return false;
    }

    public boolean isDefaultAgentEnabled() {
        return false;
    }

    public boolean isMySQLAddOnEnabled() {
        return false;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean isLicenseValidRed() {
        return false;
    }

    public Date getExpiration() {
        return null;
    }

    public void setStartedTrial__(boolean startedTrial) {
    }

    public Object getLicenseData() {
        return null;
    }

    public void isDatabaseStateRed__(boolean red) {
    }

    public void isStateLicenseDeploy__(boolean red) {
    }
}

/*
 * An immutable, serializable record of a device that a disk safe tracks: its unique id, plus the
 * path and file system properties last seen for it, all fixed at construction.
 */
package com.dalralin.backup.server.disksafe.metadata.entity;

import java.io.Serializable;

/**
 * A device whose blocks a disk safe keeps, as last seen on its agent.
 */
public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The device's key; the other two fields hold only the latest observation.
     */
    private final String uniqueID;
    private final String lastDevicePath;
    private final FileSystemProperties lastFileSystemProperties;

    public Device(String uniqueID, String lastDevicePath, FileSystemProperties lastFileSystemProperties) {
        this.uniqueID = uniqueID;
        this.lastDevicePath = lastDevicePath;
        this.lastFileSystemProperties = lastFileSystemProperties;
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public String getLastDevicePath() {
        return lastDevicePath;
    }

    public FileSystemProperties getLastFileSystemProperties() {
        return lastFileSystemProperties;
    }
}

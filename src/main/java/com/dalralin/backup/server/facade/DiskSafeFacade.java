/*
 * Reads and writes a disk safe's metadata, a properties file named disksafe.properties in the
 * safe's directory, and names each device's block store file as its unique id plus ".db". Every
 * update follows one order: loadMetadata reads the whole file, or starts empty when it is absent;
 * the caller changes keys; then storeMetadata writes the whole set back, so untouched keys
 * survive. Devices are kept as a count plus indexed keys, which addDevice appends to and
 * getDevices reads back in index order. Read and write failures become DiskSafeException with the
 * disk safe path as message parameter.
 */
package com.dalralin.backup.server.facade;

import com.dalralin.backup.server.disksafe.metadata.entity.Device;
import com.dalralin.backup.server.disksafe.metadata.entity.FileSystemProperties;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.uuid.UUID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import mazz.i18n.annotation.I18NMessage;

/**
 * The disk safe on disk: a directory with one block store file per device (named by the device's
 * unique id) and its metadata, a properties file with its devices and its last associated policy.
 */
public class DiskSafeFacade {
    /**
     * {0} is filled with the disk safe path; the constant's value is the message key handed to
     * DiskSafeException.
     */
    @I18NMessage("Could not read the metadata of disk safe ''{0}''")
    public static final String COULD_NOT_READ_DISK_SAFE_METADATA = "Errors.Main.could-not-read-disk-safe-metadata";

    @I18NMessage("Could not write the metadata of disk safe ''{0}''")
    public static final String COULD_NOT_WRITE_DISK_SAFE_METADATA = "Errors.Main.could-not-write-disk-safe-metadata";

    public static final String METADATA_FILE = "disksafe.properties";
    public static final String BLOCK_STORE_SUFFIX = ".db";
    public static final String LAST_ASSOCIATED_POLICY_ID = "lastAssociatedPolicyID";
    public static final String LAST_ASSOCIATED_POLICY_NAME = "lastAssociatedPolicyName";
    /** device count, then per device n (from 0) device.n.uniqueID, .lastDevicePath, .primaryMountPoint, .blockSize */
    public static final String DEVICE_COUNT = "device.count";
    public static final String DEVICE_PREFIX = "device.";

    /**
     * Both policy keys are replaced in one store; a null policyId or policyName throws
     * NullPointerException before anything is written.
     */
    public static void setLastAssociatedPolicyInfo(DiskSafePointer pointer, UUID policyId, String policyName) throws DiskSafeException {
        Properties metadata = loadMetadata(pointer);
        metadata.setProperty(LAST_ASSOCIATED_POLICY_ID, policyId.toString());
        metadata.setProperty(LAST_ASSOCIATED_POLICY_NAME, policyName);
        storeMetadata(pointer, metadata);
    }

    /** the devices whose blocks the disk safe keeps */
    public static List<Device> getDevices(DiskSafePointer pointer) throws DiskSafeException {
        Properties metadata = loadMetadata(pointer);
        List<Device> devices = new ArrayList<Device>();
        // A missing count means no devices; a non-numeric value makes Integer.parseInt throw
        // NumberFormatException.
        int count = Integer.parseInt(metadata.getProperty(DEVICE_COUNT, "0"));
        for (int i = 0; i < count; i++) {
            // Example: for i = 1 the keys read are device.1.uniqueID, device.1.lastDevicePath,
            // device.1.primaryMountPoint and device.1.blockSize.
            String prefix = DEVICE_PREFIX + i + ".";
            String blockSize = metadata.getProperty(prefix + "blockSize");
            FileSystemProperties fs = new FileSystemProperties(metadata.getProperty(prefix + "primaryMountPoint"),
                    blockSize == null ? null : Integer.valueOf(blockSize));
            devices.add(new Device(metadata.getProperty(prefix + "uniqueID"), metadata.getProperty(prefix + "lastDevicePath"), fs));
        }
        return devices;
    }

    /** adds the device to the disk safe's metadata */
    public static void addDevice(DiskSafePointer pointer, Device device) throws DiskSafeException {
        Properties metadata = loadMetadata(pointer);
        int count = Integer.parseInt(metadata.getProperty(DEVICE_COUNT, "0"));
        // The device takes the next free index: with device.count = 2 it is written under
        // device.2.* and the count becomes 3. Each call appends, even for a device already listed.
        String prefix = DEVICE_PREFIX + count + ".";
        // uniqueID has no null check; Properties rejects null values, so a device without an id
        // throws NullPointerException here.
        metadata.setProperty(prefix + "uniqueID", device.getUniqueID());
        // Optional values are written only when present, because Properties rejects nulls.
        if (device.getLastDevicePath() != null)
            metadata.setProperty(prefix + "lastDevicePath", device.getLastDevicePath());
        FileSystemProperties fs = device.getLastFileSystemProperties();
        if (fs != null && fs.getPrimaryMountPoint() != null)
            metadata.setProperty(prefix + "primaryMountPoint", fs.getPrimaryMountPoint());
        if (fs != null && fs.getBlockSize() != null)
            metadata.setProperty(prefix + "blockSize", fs.getBlockSize().toString());
        // The count is raised after the indexed keys, and all of them reach disk in the single
        // store call below.
        metadata.setProperty(DEVICE_COUNT, Integer.toString(count + 1));
        storeMetadata(pointer, metadata);
    }

    /** the block store file of the device in the disk safe */
    public static File getBlockStoreFile(DiskSafePointer pointer, Device device) {
        // Only builds the path; the file may not exist yet.
        return new File(pointer.getDiskSafePath(), device.getUniqueID() + BLOCK_STORE_SUFFIX);
    }

    /** the disk safe's metadata, empty when it has none yet */
    public static Properties loadMetadata(DiskSafePointer pointer) throws DiskSafeException {
        Properties metadata = new Properties();
        File file = new File(pointer.getDiskSafePath(), METADATA_FILE);
        // A safe without a metadata file yields empty properties, so the first addDevice or policy
        // update creates the file.
        if (!file.exists())
            return metadata;
        try (InputStream in = new FileInputStream(file)) {
            metadata.load(in);
        } catch (IOException e) {
            throw new DiskSafeException(e, COULD_NOT_READ_DISK_SAFE_METADATA, pointer.getDiskSafePath());
        }
        return metadata;
    }

    /**
     * Overwrites the whole file, so callers must pass a set loaded through loadMetadata to keep
     * existing keys.
     */
    private static void storeMetadata(DiskSafePointer pointer, Properties metadata) throws DiskSafeException {
        try (OutputStream out = new FileOutputStream(new File(pointer.getDiskSafePath(), METADATA_FILE))) {
            metadata.store(out, null);
        } catch (IOException e) {
            throw new DiskSafeException(e, COULD_NOT_WRITE_DISK_SAFE_METADATA, pointer.getDiskSafePath());
        }
    }
}

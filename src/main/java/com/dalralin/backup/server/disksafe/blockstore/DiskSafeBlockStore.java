package com.dalralin.backup.server.disksafe.blockstore;

import java.io.File;

/**
 * The block store of one device of a disk safe: one SQLite file in the disk safe's directory.
 */
public class DiskSafeBlockStore extends SqliteBlockStore {
    /** the version a new store is created with */
    public static final int VERSION = 1;

    /** the page size a new store is created with (bytes) */
    public static final int PAGE_SIZE = 4096;

    private DiskSafeBlockStore(File file) {
        super(file, PAGE_SIZE, VacuumMode.VACUUM_MODE_INCREMENTAL, new BlockStoreContext());
    }

    /**
     * Loads the store in the file, or creates it when the file is absent: named after the file (without
     * its ".db" suffix), version {@link #VERSION}, not encrypted, incremental vacuum.
     */
    public static DiskSafeBlockStore open(File file) throws BlockStoreException {
        DiskSafeBlockStore store = new DiskSafeBlockStore(file);
        String fileName = file.getName();
        store.name = fileName.endsWith(defaultDbSuffix)
                ? fileName.substring(0, fileName.length() - defaultDbSuffix.length()) : fileName;
        store.version = VERSION;
        store.encryptionType = EncryptionType.NONE;
        store.initialize();
        return store;
    }
}

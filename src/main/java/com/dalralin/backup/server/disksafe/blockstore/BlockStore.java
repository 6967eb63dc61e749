package com.dalralin.backup.server.disksafe.blockstore;

import com.dalralin.backup.server.fs.BlockBitmap;
import com.dalralin.backup.server.fs.FsException;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.crypto.Cipher;

import mazz.i18n.annotation.I18NMessage;

import org.sqlite.Function;

/**
 * The abstract base of the disk safe block stores: a sqlite-jdbc connection on one store file, its header
 * (name, version, encryption type), recovery points with a read-write lock each, and the write and read
 * path that the subclass's SQL getters serve.
 * <p>
 * A recovery point keeps the blocks that changed since the older one: the view of a block in recovery point R
 * is the block row with the largest recovery point id not above R, if the block is allocated in R and below
 * R's total block count.
 * <p>
 * Transactions: every write call commits on its own unless a transaction was begun with
 * {@link #beginTransaction()} (then {@link #commitChanges()} or {@link #rollbackChanges()} ends it).
 */
public abstract class BlockStore {
    @I18NMessage("Failed to open block store {0}")
    public static final String OPEN_FAILED = "Errors.Main.failed-to-open-block-store";

    @I18NMessage("Failed to close block store {0}")
    public static final String CLOSE_FAILED = "Errors.Main.failed-to-close-block-store";

    @I18NMessage("Failed to write to block store {0}")
    public static final String WRITE_FAILED = "Errors.Main.failed-to-write-block-store";

    @I18NMessage("Failed to read from block store {0}")
    public static final String READ_FAILED = "Errors.Main.failed-to-read-block-store";

    @I18NMessage("Failed to begin or end a transaction on block store {0}")
    public static final String TRANSACTION_FAILED = "Errors.Main.failed-block-store-transaction";

    @I18NMessage("Recovery point {0} not found in block store {1}")
    public static final String RECOVERY_POINT_NOT_FOUND = "Errors.Main.recovery-point-not-found";

    /**
     * The SQL function this class adds to its connection: frees one free page of the store by
     * PRAGMA incremental_vacuum(1) and returns the pages freed (0 or 1). sqlite-jdbc refuses
     * PRAGMA incremental_vacuum as a query (its rows have no column), so the subclass's vacuum
     * cursor steps through a query that calls this function once per row.
     */
    public static final String VACUUM_PAGE_FUNCTION = "incremental_vacuum_page";

    /**
     * The digest is created on each write, so no MessageDigest instance is shared between calls.
     * The same checksum goes into both the block row and the checksum row.
     */
    private static final String CHECKSUM_ALGORITHM = "MD5";

    protected Connection connection;
    protected String name;
    protected int version;
    protected EncryptionType encryptionType;

    protected final String path;
    protected final BlockStoreContext context;

    /**
     * There is one lock per recovery point id, created on first use. This map is private and
     * nothing here removes an entry. It is guarded by its own monitor, not the store's.
     */
    private final Map<Long, ReadWriteLock> recoveryPointLocks = new HashMap<Long, ReadWriteLock>();

    private PreparedStatement insertRecoveryPointPS, insertBlockPS, insertChecksumPS, insertAllocatedExtentPS,
            readBlockPS, readRecoveryPointPS, newestRecoveryPointPS, olderRecoveryPointPS, newerRecoveryPointPS;

    protected BlockStore(String path, BlockStoreContext context) {
        this.path = path;
        this.context = context;
    }

    /**
     * Opens the connection on the store file, then creates the store (with the name, version and encryption
     * type set on this object) when the file is new, else loads its header.
     */
    protected void initialize() throws BlockStoreException {
        // A missing file, or one of length 0, counts as new and gets its tables created. Any other
        // file must already hold a store.
        File file = new File(this.path);
        boolean create = !file.exists() || file.length() == 0L;
        try {
            this.connection = DriverManager.getConnection("jdbc:sqlite:" + this.path);
            // The function runs on this same connection, inside whatever query calls it. It is
            // registered before createDB or loadDB, so it exists before any subclass statement is
            // prepared.
            Function.create(this.connection, VACUUM_PAGE_FUNCTION, new Function() {
                @Override
                protected void xFunc() throws SQLException {
                    // The result is the drop in free pages, e.g. 12 before and 11 after gives 1. A
                    // single incremental_vacuum(1) frees at most one page, so the int cast cannot
                    // overflow.
                    long before = queryLong("PRAGMA freelist_count");
                    Statement s = connection.createStatement();
                    try {
                        s.execute("PRAGMA incremental_vacuum(1)");
                    } finally {
                        s.close();
                    }
                    result((int) (before - queryLong("PRAGMA freelist_count")));
                }
            });
        } catch (SQLException e) {
            throw new BlockStoreException(e, OPEN_FAILED, this.path);
        }
        // createDB takes the name, version and encryption type fields, so a subclass must set them
        // before it calls initialize.
        if (create) {
            createDB(this.name, this.version, this.encryptionType);
        } else {
            loadDB();
        }
    }

    private long queryLong(String sql) throws SQLException {
        Statement s = this.connection.createStatement();
        try {
            ResultSet rs = s.executeQuery(sql);
            rs.next();
            return rs.getLong(1);
        } finally {
            s.close();
        }
    }

    /** Prepares the statements of the write and read path (the tables must exist). */
    protected void createStatements() throws BlockStoreException {
        // Run this after createDB or loadDB, because the tables must exist. Until it runs, the
        // write and read calls have no statements to use.
        try {
            this.insertRecoveryPointPS = this.connection.prepareStatement(getInsertRecoveryPointSQL());
            this.insertBlockPS = this.connection.prepareStatement(getInsertBlockSQL());
            this.insertChecksumPS = this.connection.prepareStatement(getInsertChecksumSQL());
            this.insertAllocatedExtentPS = this.connection.prepareStatement(getInsertAllocatedExtentSQL());
            this.readBlockPS = this.connection.prepareStatement(getReadBlockSQL());
            this.readRecoveryPointPS = this.connection.prepareStatement(getReadRecoveryPointSQL());
            this.newestRecoveryPointPS = this.connection.prepareStatement(getNewestRecoveryPointSQL());
            this.olderRecoveryPointPS = this.connection.prepareStatement(getOlderRecoveryPointSQL());
            this.newerRecoveryPointPS = this.connection.prepareStatement(getNewerRecoveryPointSQL());
        } catch (SQLException e) {
            throw new BlockStoreException(e, OPEN_FAILED, this.path);
        }
    }

    /**
     * This turns auto-commit off. Every write after it joins the same transaction until
     * commitChanges or rollbackChanges turns auto-commit back on.
     */
    protected void beginTransaction() throws BlockStoreException {
        try {
            this.connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new BlockStoreException(e, TRANSACTION_FAILED, this.path);
        }
    }

    protected void commitChanges() throws BlockStoreException {
        try {
            this.connection.commit();
            this.connection.setAutoCommit(true);
        } catch (SQLException e) {
            // a commit that failed leaves the transaction open: end it, so later writes commit on their own again
            rollbackChanges();
            throw new BlockStoreException(e, TRANSACTION_FAILED, this.path);
        }
    }

    /**
     * This discards the open transaction and turns auto-commit back on, so later writes commit on
     * their own again.
     */
    protected void rollbackChanges() throws BlockStoreException {
        try {
            this.connection.rollback();
            this.connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new BlockStoreException(e, TRANSACTION_FAILED, this.path);
        }
    }

    public String getName() {
        return this.name;
    }

    public int getVersion() {
        return this.version;
    }

    public EncryptionType getEncryptionType() {
        return this.encryptionType;
    }

    /** @return the id of the new recovery point (ids grow) */
    public synchronized long createRecoveryPoint(long totalBlockCount) throws BlockStoreException {
        // The insert and the lookup of the newest id both run under this monitor, and ids grow. So
        // the newest id is the one just inserted.
        try {
            this.insertRecoveryPointPS.setLong(1, totalBlockCount);
            this.insertRecoveryPointPS.executeUpdate();
        } catch (SQLException e) {
            throw new BlockStoreException(e, WRITE_FAILED, this.path);
        }
        return getNewestRecoveryPointID();
    }

    /** Stores a block that the recovery point wrote, with its checksum, and counts it in the header stats. */
    public synchronized void writeBlock(long recoveryPointID, long blockNum, byte[] data) throws BlockStoreException {
        // This is computed before any transaction starts, so a missing algorithm leaves nothing to
        // roll back.
        byte[] checksum;
        try {
            checksum = MessageDigest.getInstance(CHECKSUM_ALGORITHM).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new BlockStoreException(e, WRITE_FAILED, this.path);
        }
        // The method opens its own transaction only when no caller has one open. Then the block
        // row, the checksum row and the stats change commit together or not at all. Inside a
        // caller's transaction, the caller decides.
        boolean own = isAutoCommit();
        if (own) {
            beginTransaction();
        }
        boolean success = false;
        try {
            // These parameters must match the placeholders of getInsertBlockSQL in this order:
            // block number, recovery point id, checksum, data length, data.
            this.insertBlockPS.setLong(1, blockNum);
            this.insertBlockPS.setLong(2, recoveryPointID);
            this.insertBlockPS.setBytes(3, checksum);
            this.insertBlockPS.setInt(4, data.length);
            this.insertBlockPS.setBytes(5, data);
            this.insertBlockPS.executeUpdate();
            this.insertChecksumPS.setLong(1, blockNum);
            this.insertChecksumPS.setLong(2, recoveryPointID);
            this.insertChecksumPS.setBytes(3, checksum);
            this.insertChecksumPS.executeUpdate();
            // Each write counts one block and its byte length, e.g. a 4096-byte block adds 1 and
            // 4096.
            updateHeaderStats(1L, data.length);
            success = true;
        } catch (SQLException e) {
            // success is still false here, and also when updateHeaderStats throws, so the finally
            // rolls back an own transaction before the error leaves.
            throw new BlockStoreException(e, WRITE_FAILED, this.path);
        } finally {
            if (own) {
                if (success) {
                    commitChanges();
                } else {
                    rollbackChanges();
                }
            }
        }
    }

    private boolean isAutoCommit() throws BlockStoreException {
        try {
            return this.connection.getAutoCommit();
        } catch (SQLException e) {
            throw new BlockStoreException(e, TRANSACTION_FAILED, this.path);
        }
    }

    /**
     * This inserts one extent row per call. Without a transaction begun, it commits on its own.
     */
    public synchronized void addAllocatedExtent(long recoveryPointID, long startBlock, long blockCount) throws BlockStoreException {
        try {
            this.insertAllocatedExtentPS.setLong(1, recoveryPointID);
            this.insertAllocatedExtentPS.setLong(2, startBlock);
            this.insertAllocatedExtentPS.setLong(3, blockCount);
            this.insertAllocatedExtentPS.executeUpdate();
        } catch (SQLException e) {
            throw new BlockStoreException(e, WRITE_FAILED, this.path);
        }
    }

    /** @return the block as the recovery point sees it, null when it is unallocated there or never written */
    public byte[] readBlock(long recoveryPointID, long blockNum) throws BlockStoreException {
        // The recovery point's read lock is taken first and the store's monitor second. The
        // monitor is needed because readBlockPS is shared. Keep the same order wherever both are
        // taken.
        Lock readLock = getRecoveryPointRWLock(recoveryPointID).readLock();
        readLock.lock();
        try {
            synchronized (this) {
                this.readBlockPS.setLong(1, recoveryPointID);
                this.readBlockPS.setLong(2, blockNum);
                ResultSet rs = this.readBlockPS.executeQuery();
                try {
                    // No row means the block is unallocated in this recovery point or was never
                    // written. Both return null.
                    return rs.next() ? rs.getBytes(1) : null;
                } finally {
                    rs.close();
                }
            }
        } catch (SQLException e) {
            throw new BlockStoreException(e, READ_FAILED, this.path);
        } finally {
            readLock.unlock();
        }
    }

    /** @return the newest recovery point id, -1 when there is none */
    public long getNewestRecoveryPointID() throws BlockStoreException {
        return queryRecoveryPointID(this.newestRecoveryPointPS, null);
    }

    /** @return the id of the recovery point older than the given one, -1 when there is none */
    public long getOlderRecoveryPointID(long id) throws BlockStoreException {
        return queryRecoveryPointID(this.olderRecoveryPointPS, id);
    }

    /** @return the id of the recovery point newer than the given one, -1 when there is none */
    public long getNewerRecoveryPointID(long id) throws BlockStoreException {
        return queryRecoveryPointID(this.newerRecoveryPointPS, id);
    }

    /**
     * A null id is for the newest-point query, which has no parameter. This is synchronized
     * because the prepared statements are shared. -1 stands for no row.
     */
    private synchronized long queryRecoveryPointID(PreparedStatement ps, Long id) throws BlockStoreException {
        try {
            if (id != null) {
                ps.setLong(1, id);
            }
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next() ? rs.getLong(1) : -1L;
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new BlockStoreException(e, READ_FAILED, this.path);
        }
    }

    /**
     * The same id always maps to the same lock, so readers and writers of one recovery point
     * contend on it.
     */
    protected ReadWriteLock getRecoveryPointRWLock(long id) {
        synchronized (this.recoveryPointLocks) {
            ReadWriteLock lock = this.recoveryPointLocks.get(id);
            if (lock == null) {
                lock = new ReentrantReadWriteLock();
                this.recoveryPointLocks.put(id, lock);
            }
            return lock;
        }
    }

    /** @param cipher the block cipher of an encrypted store (unused: stores are not encrypted) */
    public synchronized RecoveryPoint2 openRecoveryPoint(long id, Cipher cipher) throws BlockStoreException {
        // Column 1 of the row is the recovery point's total block count. A missing row throws
        // RECOVERY_POINT_NOT_FOUND instead of returning null.
        try {
            this.readRecoveryPointPS.setLong(1, id);
            ResultSet rs = this.readRecoveryPointPS.executeQuery();
            try {
                if (!rs.next()) {
                    throw new BlockStoreException(RECOVERY_POINT_NOT_FOUND, id, this.path);
                }
                return new RecoveryPoint2(id, rs.getLong(1));
            } finally {
                rs.close();
            }
        } catch (SQLException e) {
            throw new BlockStoreException(e, READ_FAILED, this.path);
        }
    }

    /** @return the blocks allocated in the recovery point, from its allocation extents */
    public BlockBitmap readBlockBitmap(RecoveryPoint2 rp) throws BlockStoreException, FsException, IOException {
        // The bitmap is sized to the total block count, and each extent marks its run. The cursor
        // is closed even when setAllocated throws.
        BlockBitmap bitmap = new BlockBitmap(rp.getTotalBlockCount());
        AllocationExtentCursor cursor = readAllocationExtents(rp.getId());
        try {
            while (cursor.next()) {
                bitmap.setAllocated(cursor.getStartBlock(), cursor.getBlockCount());
            }
        } finally {
            cursor.close();
        }
        return bitmap;
    }

    /**
     * These are the same stats, moved the other way, e.g. 3 blocks of 4096 bytes subtract 3 and
     * 12288.
     */
    protected void deletedBlocks(long blocks, long blockBytes) throws BlockStoreException {
        updateHeaderStats(-blocks, -blockBytes);
    }

    /**
     * Calling this twice is harmless. The connection is nulled even when closing it fails, so a
     * second call returns at once.
     */
    public synchronized void close() throws BlockStoreException {
        if (this.connection == null) {
            return;
        }
        try {
            // closing the connection finalizes its statements too
            this.connection.close();
        } catch (SQLException e) {
            throw new BlockStoreException(e, CLOSE_FAILED, this.path);
        } finally {
            this.connection = null;
        }
    }

    protected abstract String getReadBlockSQL();
    protected abstract String getReadBlockSumSQL();
    protected abstract String getReadAllocationExtentSQL();
    protected abstract String getInsertBlockSQL();
    protected abstract String getInsertChecksumSQL();
    protected abstract String getInsertAllocatedExtentSQL();
    protected abstract String getCreateBlockTableSQL();
    protected abstract String getCreateAllocationTableSQL();
    protected abstract String getDropAllocationTableSQL();
    protected abstract String getNewestRecoveryPointSQL();
    protected abstract String getNewerRecoveryPointSQL();
    protected abstract String getOlderRecoveryPointSQL();
    protected abstract String getInsertRecoveryPointSQL();
    protected abstract String getReadRecoveryPointSQL();
    protected abstract void createDB(String name, int versionNumber, EncryptionType encryptionType) throws BlockStoreException;
    protected abstract void loadDB() throws BlockStoreException;
    public abstract StoreStats.HeaderStats getHeaderStats() throws BlockStoreException;
    protected abstract void updateHeaderStats(long blocksDelta, long blockBytesDelta) throws BlockStoreException;
    public abstract boolean destroy() throws BlockStoreException;
    public abstract long getFreeListCount() throws BlockStoreException;
    public abstract long getPageCount() throws BlockStoreException;
    public abstract long getPageSize() throws BlockStoreException;
    public abstract void deleteRecoveryPoint(long recoveryPointID, Cipher cipher, InterruptChecker ic, MergeListener listener) throws BlockStoreException, InterruptedException;
    public abstract VacuumCursor startVacuum(int fullAtMostNPages) throws BlockStoreException;
    protected abstract BlockSumCursor readAllBlockSums(long id) throws BlockStoreException;
    @Deprecated
    protected abstract ResultSet oldReadAllBlockSums(long id) throws BlockStoreException;
    protected abstract AllocationExtentCursor readAllocationExtents(long id) throws BlockStoreException;
}

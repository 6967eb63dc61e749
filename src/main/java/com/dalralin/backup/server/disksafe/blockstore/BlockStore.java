package com.dalralin.backup.server.disksafe.blockstore;

import com.dalralin.backup.server.fs.BlockBitmap;
import com.dalralin.backup.server.fs.FsException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.concurrent.locks.ReadWriteLock;

import javax.crypto.Cipher;

/**
 * SHELL: the abstract base of the disk safe block stores (to be written).
 */
public abstract class BlockStore {
    protected Connection connection;
    protected String name;
    protected int version;
    protected EncryptionType encryptionType;

    protected BlockStore(String path, BlockStoreContext context) {
    }

    protected void initialize() throws BlockStoreException {
        throw new UnsupportedOperationException();
    }

    protected void createStatements() throws BlockStoreException {
    }

    protected void beginTransaction() throws BlockStoreException {
    }

    protected void commitChanges() throws BlockStoreException {
    }

    protected void rollbackChanges() throws BlockStoreException {
    }

    public long getNewestRecoveryPointID() throws BlockStoreException {
        throw new UnsupportedOperationException();
    }

    public long getOlderRecoveryPointID(long id) throws BlockStoreException {
        throw new UnsupportedOperationException();
    }

    public long getNewerRecoveryPointID(long id) throws BlockStoreException {
        throw new UnsupportedOperationException();
    }

    protected ReadWriteLock getRecoveryPointRWLock(long id) {
        throw new UnsupportedOperationException();
    }

    public RecoveryPoint2 openRecoveryPoint(long id, Cipher cipher) throws BlockStoreException {
        throw new UnsupportedOperationException();
    }

    public BlockBitmap readBlockBitmap(RecoveryPoint2 rp) throws BlockStoreException, FsException, IOException {
        throw new UnsupportedOperationException();
    }

    protected void deletedBlocks(long blocks, long blockBytes) throws BlockStoreException {
        updateHeaderStats(-blocks, -blockBytes);
    }

    public void close() throws BlockStoreException {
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

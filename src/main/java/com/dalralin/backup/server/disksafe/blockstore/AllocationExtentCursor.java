/*
 * Holds one query's result set and its statement so a caller can loop with next(), read the
 * current row's start block (column 1) and block count (column 2), and then close both.
 * BlockStore.readBlockBitmap works this way, calling close in a finally block. Each SQLException
 * is rethrown as a BlockStoreException with READ_FAILED and the id.
 */
package com.dalralin.backup.server.disksafe.blockstore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Steps through the allocation extents (start block, block count) of one recovery point. */
public class AllocationExtentCursor {
    /**
     * Used only as the argument of the error messages.
     */
    private final long id;
    private final PreparedStatement statement;
    private final ResultSet resultSet;

    public AllocationExtentCursor(long id, PreparedStatement statement, ResultSet resultSet) {
        this.id = id;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * Call this first: the getters read the row it moved to and are only valid while it last
     * returned true.
     */
    public boolean next() throws BlockStoreException {
        try {
            return resultSet.next();
        } catch (SQLException e) {
            throw new BlockStoreException(e, BlockStore.READ_FAILED, id);
        }
    }

    public long getStartBlock() throws BlockStoreException {
        return getLong(1);
    }

    public long getBlockCount() throws BlockStoreException {
        return getLong(2);
    }

    /**
     * JDBC columns count from 1, and a SQL NULL reads as 0.
     */
    private long getLong(int column) throws BlockStoreException {
        try {
            return resultSet.getLong(column);
        } catch (SQLException e) {
            throw new BlockStoreException(e, BlockStore.READ_FAILED, id);
        }
    }

    public void close() throws BlockStoreException {
        try {
            // The nested finally closes the statement even when closing the result set throws; if
            // both throw, only the statement's exception reaches the caller.
            try {
                resultSet.close();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new BlockStoreException(e, BlockStore.READ_FAILED, id);
        }
    }
}

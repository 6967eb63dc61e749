package com.dalralin.backup.server.disksafe.blockstore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Steps through the block sums (block number, checksum) that one recovery point sees. */
public class BlockSumCursor {
    private final long id;
    private final PreparedStatement statement;
    private final ResultSet resultSet;

    public BlockSumCursor(long id, PreparedStatement statement, ResultSet resultSet) {
        this.id = id;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    public boolean next() throws BlockStoreException {
        try {
            return resultSet.next();
        } catch (SQLException e) {
            throw new BlockStoreException(e, SqliteBlockStore.blockSumsFailedMessage, id);
        }
    }

    public long getBlockNum() throws BlockStoreException {
        try {
            return resultSet.getLong(1);
        } catch (SQLException e) {
            throw new BlockStoreException(e, SqliteBlockStore.blockSumsFailedMessage, id);
        }
    }

    public byte[] getChecksum() throws BlockStoreException {
        try {
            return resultSet.getBytes(2);
        } catch (SQLException e) {
            throw new BlockStoreException(e, SqliteBlockStore.blockSumsFailedMessage, id);
        }
    }

    public void close() throws BlockStoreException {
        try {
            resultSet.close();
            statement.close();
        } catch (SQLException e) {
            throw new BlockStoreException(e, SqliteBlockStore.blockSumsFailedMessage, id);
        }
    }
}

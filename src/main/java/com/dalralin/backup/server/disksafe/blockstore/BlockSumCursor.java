package com.dalralin.backup.server.disksafe.blockstore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The block sums (block number, checksum) that one recovery point sees, as the query returns them. */
public class BlockSumCursor {
    private final long id;
    private final PreparedStatement statement;
    private final ResultSet resultSet;

    public BlockSumCursor(long id, PreparedStatement statement, ResultSet resultSet) {
        this.id = id;
        this.statement = statement;
        this.resultSet = resultSet;
    }
}

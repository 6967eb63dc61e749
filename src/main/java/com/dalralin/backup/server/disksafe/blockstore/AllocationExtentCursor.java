package com.dalralin.backup.server.disksafe.blockstore;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** SHELL (to be written) */
public class AllocationExtentCursor {
    public AllocationExtentCursor(long id, PreparedStatement statement, ResultSet resultSet) {
    }
}

/*
 * Stand-in for the maker's native SQLite binding (com.dalralin.r1db.CAPI): hands on to sqlite-jdbc, whose native
 * SQLite library is shared by the whole process.
 * sqlite-jdbc gives no access to sqlite3_status(): sqlite3_status_current cannot read SQLite's memory figures
 * and returns 0.
 */
package com.dalralin.r1db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.sqlite.SQLiteJDBCLoader;

public class CAPI {
    /** Loads sqlite-jdbc's native SQLite library. */
    public static void loadNativeDB() throws Exception {
        SQLiteJDBCLoader.initialize();
    }

    /**
     * Sets SQLite's soft heap limit (bytes). The limit is process-wide, so PRAGMA soft_heap_limit on a
     * throw-away in-memory connection sets it for every block store connection.
     */
    public static void sqlite3_soft_heap_limit(int limit) throws SQLException {
        Connection c = DriverManager.getConnection("jdbc:sqlite::memory:");
        try {
            Statement s = c.createStatement();
            s.execute("PRAGMA soft_heap_limit = " + limit);
            s.close();
        } finally {
            c.close();
        }
    }

    /** sqlite-jdbc cannot read sqlite3_status(): always 0. */
    public static long sqlite3_status_current(int op) {
        return 0L;
    }
}

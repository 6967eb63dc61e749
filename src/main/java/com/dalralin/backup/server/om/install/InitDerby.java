package com.dalralin.backup.server.om.install;

import java.sql.Connection;
import java.sql.SQLException;

/** SHELL (to be written) */
public class InitDerby {
    public static void createVersionTable(Connection conn, int version) throws SQLException {
        throw new UnsupportedOperationException();
    }

    public static void updateVersionTable(Connection conn, int version) throws SQLException {
        throw new UnsupportedOperationException();
    }
}

/*
 * Brings the database up to date at start. readVersion looks for the DBVERSION table and reads its
 * value. With no version table and no table in the APP schema, the database counts as new: it gets
 * a version table at the version of the last upgrade, and no upgrade runs. With other tables but
 * no version table, the version counts as 0 and every upgrade runs. Otherwise each upgrade whose
 * version is above the stored one runs in list order. UPGRADES therefore must be sorted by
 * ascending version.
 */
package com.dalralin.backup.server.om.install;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import mazz.i18n.Logger;
import mazz.i18n.LoggerFactory;
import mazz.i18n.annotation.I18NMessage;

/**
 * Brings the database to the current version at start: a fresh database gets the version table at the
 * latest version; a versioned one runs each newer upgrade in order; an older unversioned one runs them all.
 */
public class InitDerby {
    private static final Logger logger = LoggerFactory.getLogger(InitDerby.class);

    @I18NMessage("Upgrading database to version {0}")
    public static final String UPGRADING_DATABASE = "Messages.Main.upgrading-database";

    static final String VERSION_TABLE = "DBVERSION";

    /**
     * Order matters: upgrades run in list order, and the last one's version becomes the version of
     * a new database.
     */
    static final List<Upgrade> UPGRADES = Arrays.<Upgrade>asList(new UpgradeV1(), new UpgradeV2());

    public static void init(Connection conn) throws SQLException {
        Integer version = readVersion(conn);
        if (version == null) {
            if (!hasTables(conn)) {
                createVersionTable(conn, UPGRADES.get(UPGRADES.size() - 1).getVersion());
                return;
            }
            // Tables without a version table: the database predates versioning, so every upgrade
            // applies.
            version = 0;
        }
        for (Upgrade upgrade : UPGRADES) {
            // With a stored version of 1 and upgrades of versions 1 and 2, only the second runs.
            if (upgrade.getVersion() > version) {
                logger.info(UPGRADING_DATABASE, upgrade.getVersion());
                upgrade.upgrade(conn);
            }
        }
    }

    private static boolean hasTables(Connection conn) throws SQLException {
        // Only tables of the APP schema count; any one of them means the database is not new.
        ResultSet rs = conn.getMetaData().getTables(null, "APP", null, new String[] { "TABLE" });
        try {
            return rs.next();
        } finally {
            rs.close();
        }
    }

    private static Integer readVersion(Connection conn) throws SQLException {
        // A null schema pattern finds the version table in any schema.
        ResultSet tables = conn.getMetaData().getTables(null, null, VERSION_TABLE, new String[] { "TABLE" });
        try {
            if (!tables.next()) {
                return null;
            }
        } finally {
            tables.close();
        }
        PreparedStatement ps = conn.prepareStatement("SELECT VERSION FROM " + VERSION_TABLE);
        try {
            ResultSet rs = ps.executeQuery();
            // A version table with no row reads as 0, so every upgrade then runs.
            return rs.next() ? rs.getInt(1) : 0;
        } finally {
            ps.close();
        }
    }

    public static void createVersionTable(Connection conn, int version) throws SQLException {
        Statement s = conn.createStatement();
        try {
            // Fails when the table already exists, so this suits only a database without one.
            s.execute("CREATE TABLE " + VERSION_TABLE + " (VERSION INT NOT NULL)");
        } finally {
            s.close();
        }
        PreparedStatement ps = conn.prepareStatement("INSERT INTO " + VERSION_TABLE + " VALUES (?)");
        try {
            ps.setInt(1, version);
            ps.execute();
        } finally {
            ps.close();
        }
    }

    public static void updateVersionTable(Connection conn, int version) throws SQLException {
        // No WHERE clause: every row gets the version; an empty table stays empty.
        PreparedStatement ps = conn.prepareStatement("UPDATE " + VERSION_TABLE + " SET VERSION = ?");
        try {
            ps.setInt(1, version);
            ps.execute();
        } finally {
            ps.close();
        }
    }
}

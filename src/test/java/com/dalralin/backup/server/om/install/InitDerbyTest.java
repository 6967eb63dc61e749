/*
 * Checks what DerbyWrapper.start does to the database it finds at its data path. Each test gets a
 * new temp directory. old builds an earlier schema there with plain JDBC, start runs
 * DerbyWrapper.start and opens conn, and value and exists read the result through that connection.
 * A fresh database, a version 1 database and a database without a DBVERSION table must all end at
 * version 2. The last case also checks the tables, sequences, functions and constraints the
 * upgrade leaves behind, and that Hibernate can work on the upgraded data.
 */
package com.dalralin.backup.server.om.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalralin.DerbyWrapper;
import com.dalralin.HibernateWrapper;
import com.dalralin.ServerConstants;
import com.dalralin.backup.server.om.EntityManagerFacade;
import com.dalralin.backup.server.om.entity.Authority;
import com.dalralin.backup.server.om.pojo.DiskSafePointer;
import com.dalralin.backup.server.om.query.QueryComparisonOperator;
import com.dalralin.backup.server.om.query.QueryParameter;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The start-time check of the database version (DerbyWrapper.start). */
public class InitDerbyTest {
    /**
     * Opened by start and closed at the end of each test; old uses connections of its own.
     */
    private Connection conn;

    @Before
    public void newDataPath() throws Exception {
        String path = Files.createTempDirectory("initderby").toString();
        // Points Derby's system home and DerbyWrapper's data path at the same new directory, so
        // the database built by old is the one start finds.
        System.setProperty("derby.system.home", path);
        DerbyWrapper.getInstance().setDataPath(path);
        // Loads the embedded driver so DriverManager can open connections in old before
        // DerbyWrapper has started.
        Class.forName("org.apache.derby.jdbc.EmbeddedDriver").getDeclaredConstructor().newInstance();
    }

    @After
    public void shutdown() throws Exception {
        // Both wrappers are shut down after every test, so the next test begins on its own data
        // path.
        HibernateWrapper.getInstance().shutdown();
        DerbyWrapper.getInstance().shutdown();
    }

    /** runs the statements on the database of the data path, creating it */
    private void old(String... statements) throws SQLException {
        // create=true makes Derby create the database if it is absent, so it exists before start
        // looks at it.
        try (Connection c = DriverManager.getConnection(ServerConstants.DERBY_CONN_URL + ";create=true");
                Statement s = c.createStatement()) {
            for (String sql : statements) {
                s.execute(sql);
            }
        }
    }

    /** starts the database and keeps a connection to look at it */
    private void start() throws Exception {
        DerbyWrapper.getInstance().start();
        conn = DriverManager.getConnection(ServerConstants.DERBY_CONN_URL);
    }

    /**
     * Returns column 1 of the first row, so the query must return at least one row.
     */
    private long value(String sql) throws SQLException {
        try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
            rs.next();
            return rs.getLong(1);
        }
    }

    /**
     * Looks the table up by exact name in the database metadata. Derby keeps unquoted names in
     * upper case, so callers pass upper-case names.
     */
    private boolean exists(String table) throws SQLException {
        try (ResultSet rs = conn.getMetaData().getTables(null, null, table, null)) {
            return rs.next();
        }
    }

    @Test
    public void freshDatabaseGetsLatestVersion() throws Exception {
        start();
        // With no old database, start creates one at version 2.
        assertEquals(2, value("SELECT VERSION FROM DBVERSION"));
        conn.close();
    }

    @Test
    public void versionOneDropsTaskHistory() throws Exception {
        // A version 1 schema: TASKALERT references TASKEXECUTIONCONTEXT, and AGENT stands for data
        // outside the task history.
        old("CREATE TABLE DBVERSION (VERSION INT NOT NULL)", "INSERT INTO DBVERSION VALUES (1)",
                "CREATE TABLE TASKEXECUTIONCONTEXT (ID INT PRIMARY KEY)",
                "CREATE TABLE TASKALERT (ID INT PRIMARY KEY, CTX INT REFERENCES TASKEXECUTIONCONTEXT)",
                "CREATE TABLE RESTOREDFILE (ID INT)", "CREATE TABLE AGENT (ID INT)");
        start();
        assertEquals(2, value("SELECT VERSION FROM DBVERSION"));
        // The three task tables are gone while AGENT is kept, and the version is raised from 1 to
        // 2.
        assertFalse(exists("TASKALERT") || exists("TASKEXECUTIONCONTEXT") || exists("RESTOREDFILE"));
        assertTrue(exists("AGENT"));
        conn.close();
    }

    @Test
    public void unversionedDatabaseRunsBothUpgrades() throws Exception {
        // No DBVERSION table is created, so the database has no version and both upgrades must run
        // on it.
        old("CREATE TABLE AGENT (IDLEAST BIGINT NOT NULL, IDMOST BIGINT NOT NULL, NAME VARCHAR(255), PRIMARY KEY (IDLEAST, IDMOST))",
                "INSERT INTO AGENT VALUES (7, 8, 'old agent')",
                "CREATE TABLE DISKSAFEPOINTER (IDLEAST BIGINT NOT NULL, IDMOST BIGINT NOT NULL, DISKSAFEPATH VARCHAR(255),"
                        + " AGENTIDLEAST BIGINT NOT NULL, AGENTIDMOST BIGINT NOT NULL, VOLUMEIDLEAST BIGINT, VOLUMEIDMOST BIGINT,"
                        + " PRIMARY KEY (IDLEAST, IDMOST), UNIQUE (DISKSAFEPATH))",
                "INSERT INTO DISKSAFEPOINTER VALUES (1, 2, '/old', 7, 8, 1, 1)",
                "CREATE TABLE USERAGENTPERMISSION (USERIDLEAST BIGINT NOT NULL, USERIDMOST BIGINT NOT NULL)",
                "CREATE TABLE AUTHORITY (ID BIGINT)", "INSERT INTO AUTHORITY VALUES (1), (4)",
                "CREATE TABLE RESTOREDFILE (ID BIGINT)", "INSERT INTO RESTOREDFILE VALUES (70)",
                "CREATE TABLE TASKINSTANCEDATA (ID BIGINT)", "CREATE TABLE USERDATA (ID BIGINT)",
                "CREATE TABLE HIBERNATE_UNIQUE_KEY (NEXT_HI INT)",
                "CREATE TABLE USERADMINS (ADMINIDLEAST BIGINT, ADMINIDMOST BIGINT, USERIDLEAST BIGINT, USERIDMOST BIGINT)",
                "CREATE TABLE ADMINUSERS (ADMINIDLEAST BIGINT, ADMINIDMOST BIGINT, USERIDLEAST BIGINT, USERIDMOST BIGINT)",
                "INSERT INTO ADMINUSERS VALUES (1, 1, 2, 2), (1, 1, 2, 2)", "INSERT INTO USERADMINS VALUES (1, 1, 2, 2)");
        start();
        assertEquals(2, value("SELECT VERSION FROM DBVERSION"));
        // AUTHORITY holds ids 1 and 4, so its sequence goes on at 5. USERDATA is empty, so its
        // sequence starts at 1.
        assertEquals(5, value("SELECT SEQUENCE_NEXT_HI_VALUE FROM HIBERNATE_SEQUENCES WHERE SEQUENCE_NAME = 'Authority'"));
        assertEquals(1, value("SELECT SEQUENCE_NEXT_HI_VALUE FROM HIBERNATE_SEQUENCES WHERE SEQUENCE_NAME = 'UserData'"));
        // The two identical ADMINUSERS rows and the one matching USERADMINS row end up as a single
        // USERADMINS row.
        assertFalse(exists("HIBERNATE_UNIQUE_KEY") || exists("ADMINUSERS") || exists("RESTOREDFILE"));
        assertEquals(1, value("SELECT COUNT(*) FROM USERADMINS"));
        // 6 AND 3 is binary 110 & 011 = 010, which is 2. 4 OR 1 is 100 | 001 = 101, which is 5.
        assertEquals(2, value("VALUES bitwiseAnd(6, 3)"));
        assertEquals(5, value("VALUES bitwiseOr(4, 1)"));
        // The agent and user id columns were NOT NULL in the old schema, so these inserts pass
        // only if the upgrade lets them be null.
        conn.createStatement().execute("INSERT INTO DISKSAFEPOINTER VALUES (3, 4, '/safe', NULL, NULL, 1, 1)");
        conn.createStatement().execute("INSERT INTO USERAGENTPERMISSION VALUES (NULL, NULL)");

        // ids handed out after the upgrade go on after the old ones
        HibernateWrapper.getInstance().start();
        EntityManagerFacade.persist(new Authority(null, "ROLE_ADMIN"));
        // The new id must be above 4, the highest old AUTHORITY id, so it does not clash with an
        // old one.
        assertTrue(value("SELECT ID FROM AUTHORITY WHERE AUTHORITY = 'ROLE_ADMIN'") > 4);
        // a disk safe of the old database keeps its agent
        DiskSafePointer old = EntityManagerFacade.getSingleResultForQueryParameter(DiskSafePointer.class,
                new QueryParameter<String>("diskSafePath", "diskSafePath", "/old", QueryComparisonOperator.EQUAL));
        // Agent id 7, 8 of the old disk safe still leads to the AGENT row that was inserted with
        // that id.
        assertEquals("old agent", old.getAgent().getName());
        // the path is unique per volume only
        String insert = "INSERT INTO DISKSAFEPOINTER (IDLEAST, IDMOST, DISKSAFEPATH, VOLUMEIDLEAST, VOLUMEIDMOST) VALUES ";
        // '/old' is already used on volume 1, 1. The same path on volume 2, 2 is accepted once,
        // and a second row with both path and volume equal must be refused.
        conn.createStatement().execute(insert + "(5, 6, '/old', 2, 2)");
        try {
            conn.createStatement().execute(insert + "(7, 8, '/old', 2, 2)");
            fail();
        } catch (SQLException expected) {
        }
        conn.close();
    }
}

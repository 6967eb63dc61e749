package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;
import com.dalralin.backup.server.om.install.InitDerby;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The embedded Derby database: derby.system.home is the data path, the database is created when absent
 * and brought to the current version at start.
 */
public class DerbyWrapper implements Wrapper {
    private static final String NAME = "Derby Database";
    private static DerbyWrapper instance;
    private Boolean started = false;
    private String dataPath = ServerConstants.DERBY_HOME;

    public static synchronized DerbyWrapper getInstance() {
        if (instance == null) {
            instance = new DerbyWrapper();
        }
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return started;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }

    public synchronized void start() throws StartupException {
        if (started) {
            return;
        }
        System.setProperty("derby.system.home", new File(dataPath).getAbsolutePath());
        try {
            // (re)boots the embedded engine, also after an earlier shutdown in this JVM
            Class.forName("org.apache.derby.jdbc.EmbeddedDriver").getDeclaredConstructor().newInstance();
            Connection connection = DriverManager.getConnection(ServerConstants.DERBY_CONN_URL + ";create=true");
            try {
                InitDerby.init(connection);
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new StartupException(e);
        }
        started = true;
    }

    public synchronized void shutdown() throws ShutdownException {
        if (!started) {
            return;
        }
        started = false;
        try {
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (SQLException e) {
            // Derby reports a clean shutdown of the whole system with state XJ015
            if (!"XJ015".equals(e.getSQLState())) {
                throw new ShutdownException(e);
            }
        }
    }
}

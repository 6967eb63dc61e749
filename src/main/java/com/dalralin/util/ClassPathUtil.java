package com.dalralin.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ServiceLoader;

/**
 * Adds jar files to the running server. The application class loader cannot be extended
 * on Java 17, so each jar gets its own loader, made the context class loader; the JDBC
 * drivers it declares are registered with DriverManager.
 */
public class ClassPathUtil {
    private static volatile ClassLoader loader = ClassPathUtil.class.getClassLoader();

    public static synchronized void addFile(File file) throws MalformedURLException, SQLException {
        loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, loader);
        for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
            DriverManager.registerDriver(new DriverShim(driver));
        }
        Thread.currentThread().setContextClassLoader(loader);
    }

    /** DriverManager only hands out drivers of the caller's loader; the shim is of this one. */
    private static class DriverShim implements Driver {
        private final Driver driver;

        DriverShim(Driver driver) {
            this.driver = driver;
        }

        public java.sql.Connection connect(String url, java.util.Properties info) throws SQLException {
            return driver.connect(url, info);
        }

        public boolean acceptsURL(String url) throws SQLException {
            return driver.acceptsURL(url);
        }

        public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, java.util.Properties info) throws SQLException {
            return driver.getPropertyInfo(url, info);
        }

        public int getMajorVersion() {
            return driver.getMajorVersion();
        }

        public int getMinorVersion() {
            return driver.getMinorVersion();
        }

        public boolean jdbcCompliant() {
            return driver.jdbcCompliant();
        }

        public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
            return driver.getParentLogger();
        }
    }
}

/*
 * Starts an embedded Tomcat on the HTTP port read from the web properties file in
 * GlobalUtil.configDir, with its base directory at java.io.tmpdir/cdp-tomcat. The tomcat field is
 * assigned only after a successful start and serves as the started flag. shutdown stops and
 * destroys the server and always clears the field.
 */
package com.dalralin;

import com.dalralin.backup.server.exception.ShutdownException;
import com.dalralin.backup.server.exception.StartupException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;

/**
 * The embedded web server, on the port set in conf/web.properties (http.port).
 */
public class TomcatWrapper implements Wrapper {
    private static final String NAME = "Web Server";
    public static final String HTTP_PORT_KEY = "http.port";
    private static TomcatWrapper instance;
    private Tomcat tomcat;

    public static synchronized TomcatWrapper getInstance() {
        if (instance == null) {
            instance = new TomcatWrapper();
        }
        return instance;
    }

    public String getName() {
        return NAME;
    }

    public Boolean isStarted() {
        return tomcat != null;
    }

    public synchronized void start() throws StartupException {
        if (tomcat != null) {
            return;
        }
        Properties properties = new Properties();
        try {
            // Each of these failures becomes StartupException: a missing file, a missing http.port
            // key (trim on null throws) or a port that is not a number.
            InputStream in = new FileInputStream(new File(GlobalUtil.configDir, ServerConstants.WEB_CONFIG_FILE_NAME));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            Tomcat server = new Tomcat();
            server.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "cdp-tomcat").getAbsolutePath());
            server.setPort(Integer.parseInt(properties.getProperty(HTTP_PORT_KEY).trim()));
            // Calling getConnector and getHost makes Tomcat create the default connector and host
            // before start.
            server.getConnector();
            server.getHost();
            server.start();
            // Assigned last, so a failed start leaves isStarted false and a later start tries
            // again.
            tomcat = server;
        } catch (Exception e) {
            throw new StartupException(e);
        }
    }

    public synchronized void shutdown() throws ShutdownException {
        if (tomcat == null) {
            return;
        }
        try {
            tomcat.stop();
            tomcat.destroy();
        } catch (LifecycleException e) {
            throw new ShutdownException(e);
        } finally {
            tomcat = null;
        }
    }
}

/*
 * Loads a properties file once, in the constructor, and answers every lookup from that in-memory
 * copy, so later edits to the file are not seen. The two SMTP getters look up fixed keys.
 */
package com.dalralin.backup.server.facade;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings file (conf/server.properties).
 */
public class ServerProperties {
    public static final String SMTP_HOST = "smtp.host";
    public static final String SMTP_DEFAULT_RETURN_ADDRESS = "smtp.default.return.address";

    private final Properties properties = new Properties();

    /**
     * A missing or unreadable file throws IOException; the finally block closes the stream whether
     * or not the load succeeds.
     */
    public ServerProperties(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getSmtpHost() {
        return properties.getProperty(SMTP_HOST);
    }

    public String getSmtpDefaultReturnAddress() {
        return properties.getProperty(SMTP_DEFAULT_RETURN_ADDRESS);
    }
}

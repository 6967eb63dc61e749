package com.dalralin.backup.server.facade;

/** SHELL (to be written) */
public class ServerProperties {
    public String getSmtpHost() {
        throw new UnsupportedOperationException();
    }

    public String getSmtpDefaultReturnAddress() {
        throw new UnsupportedOperationException();
    }
}

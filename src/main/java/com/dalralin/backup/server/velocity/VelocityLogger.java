package com.dalralin.backup.server.velocity;

import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/** SHELL (to be written) */
public class VelocityLogger implements LogChute {
    public void init(RuntimeServices rs) {
    }

    public void log(int level, String message) {
    }

    public void log(int level, String message, Throwable t) {
    }

    public boolean isLevelEnabled(int level) {
        return false;
    }
}

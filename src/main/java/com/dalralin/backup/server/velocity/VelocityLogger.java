/*
 * Passes Velocity's log calls on to one log4j logger for this class. Each Velocity level number
 * goes through toLevel, so logging and the isLevelEnabled check use the same mapping.
 */
package com.dalralin.backup.server.velocity;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * Hands Velocity's log on to log4j.
 */
public class VelocityLogger implements LogChute {
    private static final Logger log = Logger.getLogger(VelocityLogger.class);

    /**
     * Nothing to set up, because the log4j logger is made when the class loads and the runtime
     * services are not used.
     */
    public void init(RuntimeServices rs) {
    }

    public void log(int level, String message) {
        log.log(toLevel(level), message);
    }

    public void log(int level, String message, Throwable t) {
        log.log(toLevel(level), message, t);
    }

    public boolean isLevelEnabled(int level) {
        return log.isEnabledFor(toLevel(level));
    }

    /** the log4j level of a Velocity log level */
    private static Level toLevel(int level) {
        switch (level) {
        case TRACE_ID:
            return Level.TRACE;
        case DEBUG_ID:
            return Level.DEBUG;
        case INFO_ID:
            return Level.INFO;
        case WARN_ID:
            return Level.WARN;
        // Any level number not matched above, including Velocity's error level, is logged at
        // ERROR.
        default:
            return Level.ERROR;
        }
    }
}

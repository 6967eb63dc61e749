/*
 * Stand-in for mazz i18nlog's Logger: logs the bundle text of a message key through log4j.
 */
package mazz.i18n;

import org.apache.log4j.Level;

public class Logger {
    private static boolean dumpLogKeys = false;
    private static boolean dumpStackTraces = true;

    private final org.apache.log4j.Logger log;

    Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    public static void setDumpLogKeys(boolean dump) {
        dumpLogKeys = dump;
    }

    public static void setDumpStackTraces(boolean dump) {
        dumpStackTraces = dump;
    }

    private void log(Level level, Throwable t, String key, Object... params) {
        if (!log.isEnabledFor(level)) {
            return;
        }
        String text = Msg.createMsg(key, params).toString();
        if (dumpLogKeys) {
            text = "{" + key + "} " + text;
        }
        if (t != null && !dumpStackTraces) {
            text = text + " - " + t;
            t = null;
        }
        log.log(level, text, t);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(String key, Object... params) {
        log(Level.DEBUG, null, key, params);
    }

    public void info(String key, Object... params) {
        log(Level.INFO, null, key, params);
    }

    public void warn(String key, Object... params) {
        log(Level.WARN, null, key, params);
    }

    public void error(String key, Object... params) {
        log(Level.ERROR, null, key, params);
    }

    public void error(Throwable t, String key, Object... params) {
        log(Level.ERROR, t, key, params);
    }
}

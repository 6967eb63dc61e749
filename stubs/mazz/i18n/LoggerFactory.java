/*
 * Stand-in for mazz i18nlog's LoggerFactory: hands out i18n Loggers over log4j.
 */
package mazz.i18n;

public class LoggerFactory {
    public enum LoggerType {
        LOG4J
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }

    public static void resetLoggerType(LoggerType type) {
        // log4j is the only logger type
    }
}

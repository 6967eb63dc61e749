/*
 * Holds shared server settings: the embedded Derby database location and JDBC URL, the Hibernate
 * config resource, file names in the config directory, log defaults, license key file names and
 * fixed feature switches.
 */
package com.dalralin;

public interface ServerConstants {
    public static final String DERBY_HOME = "./data";
    public static final String DERBY_DB_NAME = "r1backup";
    /**
     * This spells out DERBY_HOME plus DERBY_DB_NAME, so it must be changed along with those two.
     */
    public static final String DERBY_DATA_PATH = "./data/r1backup";
    /**
     * Built from the database name, this gives "jdbc:derby:r1backup", a database name with no
     * path.
     */
    public static final String DERBY_CONN_URL = "jdbc:derby:" + DERBY_DB_NAME;

    public static final String HIBERNATE_CONFIG_FILE_PATH = "com/dalralin/backup/server/om/hibernate.cfg.xml";

    /* file names for configuration files in the config directory */
    public static final String ADMIN_RESET_FILE_NAME = "adminreset.properties";
    public static final String WEB_CONFIG_FILE_NAME = "web.properties";
    public static final String API_CONFIG_FILE_NAME = "api.properties";
    public static final String LOG4J_CONFIG_FILE_NAME = "log4j.properties";
    public static final String SERVER_PROPERTIES_FILE_NAME = "server.properties";
    public static final String DATABASE_DRIVERS_FOLDER_NAME = "database-drivers";
    
    public static final String DEFAULT_LOG_DIRECTORY = "log";
    public static final String DEFAULT_LOG_FILE_NAME = "server.log";
    /**
     * The size is a string with a unit suffix and the index is a count kept as a string, not as
     * numbers.
     */
    public static final String DEFAULT_LOG_FILE_MAX_SIZE = "5MB";
    public static final String DEFAULT_LOG_FILE_MAX_INDEX = "50";
    
    public static final Boolean LICENSING_ENABLED = true;
    public static final String LICENSE_KEY_FILE = "trial.key";
    public static final String LICENSE_KEY_CRYPT_FILE = "license.key";
    
    /**
     * protocol version used for compatibility across revisions
     */
    public static final Integer PROTOCOL_VERSION = 0x00010020;    
    
    /**
     * enable web UI hot deployment
     */
    public static final Boolean WEB_HOT_DEPLOY_ENABLED = false;
    
    /**
     * output log4j info to console
     */
    public static final Boolean ENABLE_CONSOLE_LOGGING = false;
    
    /**
     * reload all velocity files whenever they are requested
     */
    public static final Boolean VELOCITY_AUTORELOAD_ENABLED = false;

    
}

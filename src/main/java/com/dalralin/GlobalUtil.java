package com.dalralin;

public class GlobalUtil {
    /** the configuration directory: system property config.dir, by default ./conf */
    public static String configDir = System.getProperty("config.dir", "./conf");
}

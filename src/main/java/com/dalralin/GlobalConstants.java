package com.dalralin;

public interface GlobalConstants {
    /** base name of the resource bundle generated from the @I18NMessage fields */
    public static final String BUNDLE_BASE_NAME = "messages";

    public static final String DEFAULT_AGENT_NAME = "Default Agent";
}

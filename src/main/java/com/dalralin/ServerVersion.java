/*
 * Fixed version identity of the server: numeric major, minor, maintenance and build parts,
 * preformatted version strings, the build date and vendor links.
 */
package com.dalralin;

public interface ServerVersion {
  public static final Integer SERVER_VERSION_MAJOR = 3;
  public static final Integer SERVER_VERSION_MINOR = 8;
  public static final Integer SERVER_VERSION_MAINT = 4;
  public static final Integer SERVER_VERSION_BUILD = 12891;
  /**
   * These strings repeat the numeric parts above by hand and must be edited together with them.
   */
  public static final String  SERVER_VERSION_STR = "3.8.4";
  public static final String  SERVER_LONG_VERSION_STR = "3.8.4 build 12891";
  public static final String  SERVER_BUILD_DATE = "2011/02/07 16:10:40";
  
  public static final String  SERVER_VENDOR_COPYRIGHT = "Copyright 2006-2010 Example Software Inc.";
  public static final String  SERVER_VENDOR_WEBSITE = "http://www.vendor.example";
  public static final String  SERVER_HELP_WEBSITE = "http://wiki.vendor.example/display/CDP3/";
}

package com.dalralin.util;

/**
 * Formats byte counts in binary units (B, KB, MB, GB, TB) with two decimals.
 */
public class NonLocalizedByteSizeFormatter {
    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB", "PB" };

    public static String getFriendlyString(long bytes) {
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        if (unit == 0) {
            return bytes + " " + UNITS[0];
        }
        return String.format(java.util.Locale.ROOT, "%.2f %s", value, UNITS[unit]);
    }
}

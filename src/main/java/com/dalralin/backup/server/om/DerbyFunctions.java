package com.dalralin.backup.server.om;

/** Java functions that the database calls (named by UpgradeV1's CREATE FUNCTION statements). */
public class DerbyFunctions {
    public static int bitwiseAnd(Integer value, int mask) {
        return value == null ? 0 : value & mask;
    }

    public static int bitwiseOr(Integer value, int mask) {
        return value == null ? mask : value | mask;
    }
}

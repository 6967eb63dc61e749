/*
 * True only when every bit of flag is set in value, so flag 0 always gives true.
 */
package com.dalralin.util.safe;

public class FlagUtil {
    public static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }
}

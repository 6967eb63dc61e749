package com.dalralin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ElapsedTimeUtilTest {
    @Test
    public void writesElapsedTimeWithBundleUnits() {
        assertEquals("1d 2h 3m 4s", ElapsedTimeUtil.getElapsedTimeString(93784000L));
        assertEquals("2h 0m 1s", ElapsedTimeUtil.getElapsedTimeString(7201000L));
        assertEquals("4.500s", ElapsedTimeUtil.getElapsedTimeString(4500L));
        assertEquals("4.050s", ElapsedTimeUtil.getElapsedTimeString(4050L));
        assertEquals("", ElapsedTimeUtil.getElapsedTimeString(null));
    }
}

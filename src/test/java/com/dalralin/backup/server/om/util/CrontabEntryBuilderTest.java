/*
 * Checks the cron strings that CrontabEntryBuilder makes for each frequency type and how a
 * CrontabEntry finds its next run time. The strings have seven fields: seconds, minutes, hours,
 * day of month, month, day of week and year, with ? in a day field left open. A set of numbers is
 * written sorted, with runs of consecutive values joined into a range.
 */
package com.dalralin.backup.server.om.util;

import static org.junit.Assert.assertEquals;

import com.dalralin.backup.server.om.entity.CrontabEntry;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class CrontabEntryBuilderTest {
    /**
     * Collects the values into a HashSet, which does not keep the order given, so the builder has
     * to sort them itself.
     */
    private static HashSet<Integer> set(Integer... values) {
        return new HashSet<Integer>(Arrays.asList(values));
    }

    @Test
    public void buildsEachFrequencyTypeWithCondensedRanges() {
        assertEquals("* * * ? * ? *", CrontabEntryBuilder.getOnDemandEntry().toString());
        assertEquals("0 0/5 * ? * ? *", CrontabEntryBuilder.getMinutelyEntry(5).toString());
        assertEquals("0 15 * ? * ? *", CrontabEntryBuilder.getHourlyEntry(15).toString());
        // Hours 5, 3, 1, 2 become 1-3,5: 1, 2 and 3 are consecutive, and 5 stands alone.
        assertEquals("0 30 1-3,5 ? * ? *", CrontabEntryBuilder.getDailyEntry(30, set(5, 3, 1, 2)).toString());
        assertEquals("0 0 22 ? * 2,4,6 *", CrontabEntryBuilder.getWeeklyEntry(0, 22, set(2, 4, 6)).toString());
        // Days 17, 1, 16, 15 become 1,15-17.
        assertEquals("0 10 3 1,15-17 * ? *", CrontabEntryBuilder.getMonthlyEntry(10, 3, set(17, 1, 16, 15)).toString());
        assertEquals("0 0 12 25 12 ? *", CrontabEntryBuilder.getYearlyEntry(0, 12, 25, set(12)).toString());
        // An empty hour set leaves the hour field as *, so the entry runs every hour at minute 30.
        assertEquals("0 30 * ? * ? *", CrontabEntryBuilder.getDailyEntry(30, set()).toString());
    }

    @Test
    public void entryGivesItsNextRunTime() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CrontabEntry daily = CrontabEntryBuilder.getDailyEntry(30, set(1, 2, 3, 5));
        // At 03:45 the 03:30 run has passed and hour 4 is not in the set, so the next time is
        // 05:30.
        assertEquals(f.parse("2026-01-01 05:30:00"), daily.getNextTimeAfter(f.parse("2026-01-01 03:45:00")));
        CrontabEntry minutely = CrontabEntryBuilder.getMinutelyEntry(10);
        // The entry runs every 10 minutes, so after 03:50 comes 04:00.
        assertEquals(f.parse("2026-01-01 04:00:00"), minutely.getNextTimeAfter(f.parse("2026-01-01 03:50:00")));
    }

    @Test(expected = java.text.ParseException.class)
    public void refusesAnEntryWithoutSevenFields() throws Exception {
        // Five fields instead of seven are refused with a ParseException.
        new CrontabEntry("0 0 12 * *");
    }
}

/*
 * Checks that DateUtils.parseDate reads the zone written in the string, not the device's zone.
 */
package com.teltarix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

/** The ISO times the age check reads (the messenger's time of the last passed check). */
public class DateUtilsTest {

    @Test
    public void utcOffsetAndFractionGiveTheSameInstantOnADeviceOutsideUtc() throws Exception {
        TimeZone deviceZone = TimeZone.getDefault();
        // Seoul is nine hours ahead of UTC, so a parser that fell back on the default zone would
        // give a wrong instant; finally restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            long instant = 1577872800000L; // 2020-01-01T10:00:00Z
            assertEquals(instant, DateUtils.parseDate("2020-01-01T10:00:00Z").getTime());
            // Digits past the millisecond are dropped: .123456 gives 123 ms.
            assertEquals(instant + 123, DateUtils.parseDate("2020-01-01T10:00:00.123456Z").getTime());
            assertEquals(instant, DateUtils.parseDate("2020-01-01T19:00:00+09:00").getTime());
            assertEquals(instant, DateUtils.parseDate("2020-01-01T05:00:00-05:00").getTime());
        } finally {
            TimeZone.setDefault(deviceZone);
        }
    }
}

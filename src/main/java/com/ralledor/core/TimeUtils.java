/*
 * Gives the current time in milliseconds or in whole seconds, and rounds an epoch-second instant
 * down to local midnight in the system default zone.
 */
package com.ralledor.core;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

public abstract class TimeUtils {
    public static final long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static final long startOfDayEpochSeconds(long epochSeconds) {
        ZoneId zone = ZoneId.systemDefault();
        Instant instant = Instant.ofEpochSecond(epochSeconds);
        ZonedDateTime atZone = instant.atZone(zone);
        LocalDate localDate = atZone.toLocalDate();
        // atStartOfDay applies the zone's rules, so on a day with a daylight-saving gap at
        // midnight it returns the first valid time. Example in UTC: 90000 falls on the second day
        // and gives 86400.
        ZonedDateTime atStartOfDay = localDate.atStartOfDay(zone);
        return atStartOfDay.toEpochSecond();
    }

    public static final int currentTimeSeconds() {
        // Integer division drops the milliseconds; the int cast holds the result only while it
        // stays within Integer.MAX_VALUE.
        return (int) (System.currentTimeMillis() / 1000);
    }
}

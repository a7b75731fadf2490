/*
 * Chooses the short lunar label for a solar date through LunarCalendar.
 */
package com.dorvevan.tbms.utils;

import com.dorvevan.tbms.lunar.LunarCalendar;

import java.util.Calendar;

/**
 * The lunar text that the date picker shows beside a solar day.
 */
public class DateUtils {

    /** The lunar day, such as 初二, or the lunar month's name on its first day. */
    public static String formatDate(Calendar calendar) {
        int[] lunar = LunarCalendar.solarToLunar(calendar);
        // On the first day the month name replaces 初一, so 正月初一 shows 正月 and the next day shows 初二.
        return lunar[2] == 1 ? LunarCalendar.getLunarMonthName(lunar[1], lunar[3] > 0) : LunarCalendar.formatDayOfMonth(lunar[2]);
    }
}

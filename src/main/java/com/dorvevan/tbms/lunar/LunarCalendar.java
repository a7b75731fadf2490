/*
 * Converts between solar and lunar dates and derives 干支 numbers and Chinese labels. Every lookup
 * goes through lunarOf or the library's Lunar, LunarMonth and LunarYear objects, and the
 * zero-based month is shifted to the library's 1-based one at that boundary. solarToLunar packs
 * its answer into a four-int array that formatLunarDate and formatLunarYearMonth read by position.
 * The name methods work on plain numbers through the character tables alone, so they never call
 * the library.
 */
package com.dorvevan.tbms.lunar;

import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.util.Calendar;

/**
 * Chinese lunar calendar and sexagenary (干支) cycles, computed by the cn.6tail lunar library.
 * Solar months are zero-based as in Calendar.MONTH; lunar months are 1 to 12 with the leap flag
 * apart. Cycle indexes may be larger than 60: their value mod 60 is the 干支 (0 = 甲子) and mod 12
 * the branch (0 = 子).
 */
public class LunarCalendar {
    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final String ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿"};
    private static final String[] DAY_ROUND = {"初十", "二十", "三十"};
    private static final String DIGITS = "一二三四五六七八九十";
    /** toJulianDay's value on 1900-01-31 (甲辰), counted from 1970-01-01. */
    private static final long DAY_BASE = java.time.LocalDate.of(1900, 1, 31).toEpochDay() - 40;

    static {
        // Runs once at class load, before any method here reaches the library.
        I18n.init();
    }

    /**
     * The library counts solar months from 1, so month0 is shifted here; every solar-to-lunar
     * lookup in the class comes through this.
     */
    private static Lunar lunarOf(int year, int month0, int day) {
        return Solar.fromYmd(year, month0 + 1, day).getLunar();
    }

    /** {lunarYear, lunarMonth 1-12, lunarDay, 1 when the month is a leap month else 0}. */
    public static int[] solarToLunar(int year, int month0, int day) {
        Lunar lunar = lunarOf(year, month0, day);
        // The library marks a leap month with a negative month number; abs keeps the number and
        // the sign becomes the fourth element, so 闰二月 gives month 2 with flag 1.
        return new int[]{lunar.getYear(), Math.abs(lunar.getMonth()), lunar.getDay(), lunar.getMonth() < 0 ? 1 : 0};
    }

    public static int[] solarToLunar(Calendar calendar) {
        return solarToLunar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A new Calendar at midnight of the solar date. A leap flag for a year without that leap month
     * gives the regular month, and a day past the month's end gives its last day.
     */
    public static Calendar lunarToCalendar(int lunarYear, int lunarMonth, int lunarDay, boolean isLeap) {
        // The leap flag counts only when the year's leap month is this very month; otherwise the
        // regular month is used.
        boolean leap = isLeap && getLeapMonth(lunarYear) == lunarMonth;
        int days = leap ? getLeapMonthDays(lunarYear) : getLunarMonthDays(lunarYear, lunarMonth);
        // The day is clamped to 1 through the month's length, so day 30 in a 29-day month becomes
        // 29 and day 0 becomes 1; the month is negated again to ask the library for the leap
        // month.
        Solar solar = Lunar.fromYmd(lunarYear, leap ? -lunarMonth : lunarMonth, Math.max(1, Math.min(lunarDay, days))).getSolar();
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time of day left by getInstance, so the result is exactly
        // midnight of the date.
        calendar.clear();
        calendar.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
        return calendar;
    }

    public static int getSolarMonthDays(int year, int month0) {
        // YearMonth knows leap years, so February 2024 gives 29.
        return java.time.YearMonth.of(year, month0 + 1).lengthOfMonth();
    }

    public static int getLunarMonthDays(int lunarYear, int lunarMonth) {
        return LunarMonth.fromYm(lunarYear, lunarMonth).getDayCount();
    }

    /** 0 when the year has no leap month. */
    public static int getLeapMonthDays(int lunarYear) {
        int leapMonth = getLeapMonth(lunarYear);
        return leapMonth == 0 ? 0 : LunarMonth.fromYm(lunarYear, -leapMonth).getDayCount();
    }

    /** The leap month's number, or 0. */
    public static int getLeapMonth(int lunarYear) {
        return LunarYear.fromYear(lunarYear).getLeapMonth();
    }

    /** The month's 干支 by the solar terms, plus 60. */
    public static int getMonthIndex(int year, int month0, int day) {
        // Uses the month 干支 that changes at solar terms, not at the start of the lunar month; the
        // added 60 leaves the value mod 60 and mod 12 unchanged.
        return LunarUtil.getJiaZiIndex(lunarOf(year, month0, day).getMonthInGanZhi()) + 60;
    }

    /** A day count whose value mod 60 is the day's 干支. */
    public static int toJulianDay(int year, int month0, int day) {
        // Worked example: 1900-01-31 gives 40, which is 甲辰 (40 mod 10 = 0, 40 mod 12 = 4), and the
        // next day gives 41, 乙巳; the count grows by one per day.
        return (int) (java.time.LocalDate.of(year, month0 + 1, day).toEpochDay() - DAY_BASE);
    }

    /** The year's 干支, changing at 立春. */
    public static int getSexagenaryYearIndex(int year, int month0, int day) {
        // The year turns at 立春, not at the lunar new year, so a day between the new year and 立春
        // keeps the other year's 干支.
        return LunarUtil.getJiaZiIndex(lunarOf(year, month0, day).getYearInGanZhiByLiChun());
    }

    /** The 干支 of the two-hour period holding hour (0-23) on the day with that 干支. */
    public static int getHourGanZhiIndex(int dayGanZhi, int hour) {
        // Hours 23 and 0 give branch 0 (子), hours 1 and 2 give 1 (丑), and so on; hour 23 still
        // takes the stem of the given day.
        int branch = (hour + 1) / 2 % 12;
        // The stem of the 子 hour depends on the day stem mod 5 (甲 and 己 days start at 甲子, 乙 and 庚
        // days at 丙子), then advances one per branch.
        int stem = (dayGanZhi % 10 % 5 * 2 + branch) % 10;
        // Finds the one index from 0 to 59 whose value mod 10 is stem and mod 12 is branch; for
        // example stem 4 and branch 2 give 24 - 10 = 14, which is 戊寅.
        return ((6 * stem - 5 * branch) % 60 + 60) % 60;
    }

    public static String getGanZhiYearName(int index) {
        // Reads stem and branch from the same index, so 40 gives 甲 and 辰; indexes above 60 or
        // below 0 wrap through mod.
        return getStemName(index) + getBranchName(index);
    }

    public static String getStemName(int index) {
        return String.valueOf(STEMS.charAt(mod(index, 10)));
    }

    public static String getBranchName(int index) {
        return String.valueOf(BRANCHES.charAt(mod(index, 12)));
    }

    public static String getZodiacAnimal(int lunarYear) {
        // Offset so that 2024 maps to (2024 - 4) mod 12 = 4, which is 龙.
        return String.valueOf(ZODIAC.charAt(mod(lunarYear - 4, 12)));
    }

    /** 正月 to 腊月, 闰 before a leap month. */
    public static String getLunarMonthName(int lunarMonth, boolean isLeap) {
        // The month wraps through mod, so 1 is 正 and 12 is 腊.
        return (isLeap ? "闰" : "") + MONTH_NAMES[mod(lunarMonth - 1, 12)] + "月";
    }

    /** 初一 to 三十. */
    public static String formatDayOfMonth(int lunarDay) {
        // Valid for days 1 to 30: 10, 20 and 30 take their whole names, and other days combine the
        // tens prefix with a digit, so 15 gives 十五 and 21 gives 廿一.
        if (lunarDay % 10 == 0) {
            return DAY_ROUND[lunarDay / 10 - 1];
        }
        return DAY_TENS[lunarDay / 10] + DIGITS.charAt(lunarDay % 10 - 1);
    }

    /** Month and day of a solarToLunar result, such as 闰二月初一. */
    public static String formatLunarDate(int[] lunar) {
        // Reads month, day and leap flag from positions 1, 2 and 3 of the array.
        return getLunarMonthName(lunar[1], lunar[3] > 0) + formatDayOfMonth(lunar[2]);
    }

    public static String formatLunarDate(int year, int month0, int day) {
        return formatLunarDate(solarToLunar(year, month0, day));
    }

    public static String formatLunarDate(Calendar calendar) {
        return formatLunarDate(solarToLunar(calendar));
    }

    /** Year and month of a solarToLunar result, such as 2024年正月. */
    public static String formatLunarYearMonth(int[] lunar) {
        return lunar[0] + "年" + getLunarMonthName(lunar[1], lunar[3] > 0);
    }

    private static int mod(int value, int n) {
        // Adds n after the remainder so that negative values wrap, as mod(-1, 12) = 11.
        return (value % n + n) % n;
    }
}

/*
 * Finds days whose almanac text contains a keyword, across consecutive solar months or consecutive
 * lunar months. searchMonths calls searchDays once per month on a clone of its start calendar and
 * advances that start in place, collecting every match. searchDays maps each day to a pair of
 * indices, jx and gz, and looks up the pair's two texts. It checks the static textCache first and
 * otherwise queries AlmanacDao, so the cache only yields hits after initTextCache has filled it.
 */
package com.dorvevan.tbms.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dorvevan.tbms.dao.AlmanacDao;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.model.CalendarSlot;
import com.dorvevan.tbms.widget.CalendarPickerDialog.CalendarType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Almanac {
    public static final String DAY_YI_ITEMS[] = {"嫁娶","会亲友","理发","求医","交易","动土","祭祀","安葬"};
    public static final String DAY_YI_ITEMS_FULL[] = {
            "嫁娶","纳采","纳婿","安床",
            "会亲友","出行","扫舍","入学",
            "理发","习艺","伐木","栽种",
            "求医","探病","针灸","移徙"
    };
    public static final String DAY_JI_ITEMS[] = {"开市","出货财","赴任","订盟","纳财","立券","交易","置产"};
    public static final String WORK_ITEMS[] = {"搬家","盖屋","开渠","动土","作灶","造仓","作梁","上梁","补垣","掘井"};
    public static final String RITUAL_ITEMS[] = {"祭祀","求嗣","开光","祈福","入殓","安葬","安香","除服","修坟","行丧"} ;

    /**
     * 搜索全部的月份
     */
    public static List<CalendarSlot> searchMonths(Context context, Calendar beginCal, int monthCount, String keyword, boolean appropriate, CalendarType type) {
        // beginCal is moved forward in place, so the caller sees it past the last month searched.
        // A null beginCal, or a monthCount of zero or less, yields an empty list rather than null.
        List<CalendarSlot> totalCalendars = new ArrayList<CalendarSlot>();
        if (beginCal == null) {
            return totalCalendars;
        }

        for (int index = 0; index < monthCount; index ++) {
            // Each month is searched on a clone because searchDays moves its calendar to the
            // month's start and walks it day by day.
            Calendar calendar = (Calendar)beginCal.clone();
            List<CalendarSlot> calendars = Almanac.searchDays(context, calendar, keyword, appropriate, type);
            // searchDays returns null for months it refuses, such as past months, out-of-range
            // years or an empty keyword, so nulls are skipped here.
            if (calendars != null && calendars.size() != 0) {
                totalCalendars.addAll(calendars);
            }
            // A lunar search walks the clone to day 1 of the next lunar month, which the next
            // search starts from, so no lunar month (a leap one included) is skipped or repeated.
            // A refused (past) month steps to the 1st of the next, so the first lunar month
            // searched is the one holding the current month's 1st, and none after it is missed.
            if (type != CalendarType.SOLAR && calendars != null) {
                beginCal.setTimeInMillis(calendar.getTimeInMillis());
            } else {
                beginCal.add(Calendar.MONTH, 1);
                if (type != CalendarType.SOLAR) {
                    beginCal.set(Calendar.DATE, 1);
                }
            }
        }

        return totalCalendars;
    }

    /**
     * 在一个月内搜索文本包含关键字的日期
     */
    public static List<CalendarSlot> searchDays(Context context, Calendar calendar, String keyword, boolean appropriate, CalendarType type) {
        // Returns null, not an empty list, for a null context or calendar, an empty keyword, a
        // year outside 1901 to 2099, or any month before the current one. A month with no matches
        // gives an empty list.
        if (context == null || calendar == null) {
            return null;
        }
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        Calendar now = Calendar.getInstance();
        if (year < 1901 || year > 2099) {
            return null;
        }

        if (year < now.get(Calendar.YEAR)) {
            return null;
        } else if (year == now.get(Calendar.YEAR) && month < now.get(Calendar.MONTH)) {
            return null;
        }

        List<CalendarSlot> calendars = new ArrayList<CalendarSlot>();
        int size; // 本月天数
        // The solar range is the calendar month from its 1st. The lunar range starts on day 1 of
        // the lunar month holding the given date and uses the leap-month length when index 3 flags
        // a leap month.
        if (type == CalendarType.SOLAR) {
            size = LunarCalendar.getSolarMonthDays(year, month);
            calendar.set(Calendar.DATE, 1);
        } else {
            int[] lunarCalendar = LunarCalendar.solarToLunar(year, month, day);
            int lunarYear = lunarCalendar[0];
            int lunarMonth = lunarCalendar[1];
            boolean isLeap = lunarCalendar[3] == 1;
            Calendar lunarMonthStart = LunarCalendar.lunarToCalendar(lunarYear, lunarMonth,1, isLeap);
            calendar.setTimeInMillis(lunarMonthStart.getTimeInMillis());
            if (lunarCalendar[3] == 1) {
                size = LunarCalendar.getLeapMonthDays(lunarYear);
            } else {
                size = LunarCalendar.getLunarMonthDays(lunarYear, lunarMonth);
            }
        }
        // 一天为单位, 遍历整个一个月
        for (int index = 0; index < size; index ++) {
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DATE);
            int monthIndex = LunarCalendar.getMonthIndex(year, month, day);
            int dayIndex = LunarCalendar.toJulianDay(year, month, day);
            // jx is the day index offset by the month index, taken mod 12, and gz is the day index
            // mod 60. For example, dayIndex 100 and monthIndex 5 give (100 - 3) % 12 = 1 and 100 %
            // 60 = 40.
            int jx = (dayIndex - (monthIndex - 2) % 12) % 12;
            int gz = dayIndex % 60;
            String[] texts = Almanac.getCachedTexts(jx, gz);
            // A cache miss, including an empty cache, falls back to a database query for the same
            // pair.
            if (texts == null) {
                texts = AlmanacDao.queryHuangli(context, jx, gz);
            }
            String yi = null;
            if (texts != null) {
                // appropriate searches the first text entry (宜), otherwise the second (忌).
                if (appropriate) {
                    yi = texts[0];
                } else {
                    yi = texts[1];
                }
            }
            if (!TextUtils.isEmpty(yi) && yi.contains(keyword)) {
                CalendarSlot calendarInfo = new CalendarSlot();
                Calendar matchDate = (Calendar)calendar.clone();
                calendarInfo.setDate(matchDate);
                // Only matches on or after now get a days-away count. Earlier days in the current month
                // keep the default value.
                int diff = (int)DateUtils.daysBetween(now.getTimeInMillis(), matchDate.getTimeInMillis());
                if (diff >= 0) {
                    calendarInfo.setDaysAway(diff);
                }
                calendars.add(calendarInfo);
            }
            // Calendar rolls over month and year ends here, so the loop leaves calendar on the day
            // after the range.
            calendar.add(Calendar.DATE, 1);
        }
        // The first match is preselected, and every slot stores the total match count as its
        // month match count.
        for (int index = 0; index < calendars.size(); index ++) {
            CalendarSlot calendarInfo = calendars.get(index);
            if (index == 0) {
                calendarInfo.setSelected(true);
            }
            calendarInfo.setMonthMatchCount(calendars.size());
            calendars.set(index, calendarInfo);
        }

        return calendars;
    }

    /**
     * Keys are jx * 100 + gz, so jx 1 and gz 40 become 140; because gz stays below 100, no two
     * pairs share a key.
     */
    private static SparseArray<String[]> textCache = new SparseArray<String[]>();
    public static void initTextCache(Context context) {
        // A cache that already holds entries is left as is; otherwise all 720 pairs, 12 jx values
        // by 60 gz values, are loaded from the database.
        if (textCache.size() != 0) {
            return;
        }
        for (int jx = 0; jx < 12; jx++) {
            for (int gz = 0; gz < 60; gz++) {
                textCache.put(jx * 100 + gz, AlmanacDao.queryHuangli(context, jx, gz));
            }
        }
    }

    public static String[] getCachedTexts(int jx, int gz) {
        // Out-of-range indices or an empty cache give null, which searchDays treats as a miss.
        if (jx > 11 || gz > 59) {
            return null;
        }
        if (Almanac.textCache == null || Almanac.textCache.size() == 0) {
            return null;
        }

        try {
            return Almanac.textCache.get(jx * 100 + gz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}

package com.dorvevan.tbms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.model.CalendarSlot;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.CalendarPickerDialog.CalendarType;
import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlmanacTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean libraryHas(Calendar c, String key, boolean yi) {
        com.nlf.calendar.Lunar lunar = Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)).getLunar();
        return (yi ? lunar.getDayYi() : lunar.getDayJi()).contains(key);
    }

    @Test
    public void searchFindsExactlyTheDaysThatSuitOrAvoid() {
        for (String key : new String[]{"嫁娶", "开市"}) {
            boolean yi = key.equals("嫁娶");
            List<CalendarSlot> found = Almanac.searchMonths(app, Calendar.getInstance(), 3, key, yi, CalendarType.SOLAR);
            List<String> expected = new ArrayList<>();
            Calendar day = Calendar.getInstance();
            day.set(Calendar.DATE, 1);
            Calendar end = (Calendar) day.clone();
            end.add(Calendar.MONTH, 3);
            for (; day.before(end); day.add(Calendar.DATE, 1)) {
                if (libraryHas(day, key, yi)) {
                    expected.add(String.format("%tF", day));
                }
            }
            List<String> got = new ArrayList<>();
            for (CalendarSlot slot : found) {
                got.add(String.format("%tF", slot.getDate()));
                long away = DateUtils.daysBetween(System.currentTimeMillis(), slot.getDate().getTimeInMillis());
                assertEquals(away < 0 ? -1 : away, slot.getDaysAway());
            }
            assertEquals(expected, got);
            assertTrue(found.get(0).isSelected());
        }
    }

    @Test
    public void searchRefusesPastMonthsAndEmptyKeys() {
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        assertNull(Almanac.searchDays(app, lastMonth, "嫁娶", true, CalendarType.SOLAR));
        assertNull(Almanac.searchDays(app, Calendar.getInstance(), "", true, CalendarType.SOLAR));
        Calendar far = Calendar.getInstance();
        far.set(2100, 0, 1);
        assertNull(Almanac.searchDays(app, far, "嫁娶", true, CalendarType.SOLAR));
    }

    @Test
    public void lunarSearchOverTwoYearsTakesEveryLunarMonthOnce() {
        List<String> got = new ArrayList<>();
        for (CalendarSlot slot : Almanac.searchMonths(app, Calendar.getInstance(), 24, "祭祀", true, CalendarType.LUNAR)) {
            got.add(String.format("%tF", slot.getDate()));
        }
        int[] today = LunarCalendar.solarToLunar(Calendar.getInstance());
        Calendar day = LunarCalendar.lunarToCalendar(today[0], today[1], 1, today[3] == 1);
        List<String> expected = new ArrayList<>();
        for (int months = 0; months < 24; day.add(Calendar.DATE, 1)) {
            if (libraryHas(day, "祭祀", true)) {
                expected.add(String.format("%tF", day));
            }
            Calendar next = (Calendar) day.clone();
            next.add(Calendar.DATE, 1);
            months += LunarCalendar.solarToLunar(next)[2] == 1 ? 1 : 0;
        }
        assertEquals(expected, got);
    }

    @Test
    public void lunarSearchCoversTheLunarMonth() {
        Calendar today = Calendar.getInstance();
        int[] lunar = LunarCalendar.solarToLunar(today);
        List<CalendarSlot> found = Almanac.searchDays(app, today, "祭祀", true, CalendarType.LUNAR);
        assertTrue(found.size() > 0);
        for (CalendarSlot slot : found) {
            int[] slotLunar = LunarCalendar.solarToLunar(slot.getDate());
            assertEquals(lunar[1], slotLunar[1]);
            assertEquals(lunar[3], slotLunar[3]);
            assertTrue(libraryHas(slot.getDate(), "祭祀", true));
            assertEquals(found.size(), slot.getMonthMatchCount());
        }
    }
}

package com.dorvevan.tbms.lunar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvevan.tbms.dao.AlmanacText;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LunarCalendarTest {

    private static void assertDay(int y, int m0, int d, int[] lunar, String dayGanZhi, String monthGanZhi, String yearGanZhi) {
        assertArrayEquals(lunar, LunarCalendar.solarToLunar(y, m0, d));
        assertEquals(dayGanZhi, LunarCalendar.getGanZhiYearName(LunarCalendar.toJulianDay(y, m0, d)));
        assertEquals(monthGanZhi, LunarCalendar.getGanZhiYearName(LunarCalendar.getMonthIndex(y, m0, d)));
        assertEquals(yearGanZhi, LunarCalendar.getGanZhiYearName(LunarCalendar.getSexagenaryYearIndex(y, m0, d)));
    }

    @Test
    public void solarToLunarAndCyclesMatchTheVectors() {
        assertDay(1900, 0, 31, new int[]{1900, 1, 1, 0}, "甲辰", "丁丑", "己亥");
        assertDay(1901, 1, 19, new int[]{1901, 1, 1, 0}, "戊辰", "庚寅", "辛丑");
        assertDay(1985, 5, 15, new int[]{1985, 4, 27, 0}, "乙酉", "壬午", "乙丑");
        assertDay(2000, 0, 1, new int[]{1999, 11, 25, 0}, "戊午", "丙子", "己卯");
        assertDay(2024, 1, 10, new int[]{2024, 1, 1, 0}, "甲辰", "丙寅", "甲辰");
        assertDay(2099, 11, 31, new int[]{2099, 11, 20, 0}, "壬寅", "丙子", "己未");
        // before the first lunar new year of the range
        assertArrayEquals(new int[]{1900, 11, 11, 0}, LunarCalendar.solarToLunar(1901, 0, 1));
    }

    @Test
    public void leapMonthsConvertBothWays() {
        assertArrayEquals(new int[]{2023, 2, 1, 1}, LunarCalendar.solarToLunar(2023, 2, 22));
        assertArrayEquals(new int[]{2020, 4, 1, 1}, LunarCalendar.solarToLunar(2020, 4, 23));
        assertArrayEquals(new int[]{2033, 11, 1, 1}, LunarCalendar.solarToLunar(2033, 11, 22));
        assertEquals("闰二月初一", LunarCalendar.formatLunarDate(2023, 2, 22));
        assertEquals(new GregorianCalendar(2023, 2, 22), LunarCalendar.lunarToCalendar(2023, 2, 1, true));
        assertEquals(new GregorianCalendar(2023, 1, 20), LunarCalendar.lunarToCalendar(2023, 2, 1, false));
        // a leap flag for a year without that leap month means the regular month
        assertEquals(new GregorianCalendar(2024, 2, 10), LunarCalendar.lunarToCalendar(2024, 2, 1, true));
        assertEquals(6, LunarCalendar.getLeapMonth(2017));
        assertEquals(30, LunarCalendar.getLeapMonthDays(2017));
        assertEquals(0, LunarCalendar.getLeapMonthDays(1901));
        assertEquals(30, LunarCalendar.getLunarMonthDays(2023, 2));
        assertEquals(29, LunarCalendar.getLeapMonthDays(2023));
    }

    @Test
    public void hourCyclesFollowTheDayStem() {
        int jiaChen = LunarCalendar.toJulianDay(2024, 1, 10);
        assertEquals("甲子", LunarCalendar.getGanZhiYearName(LunarCalendar.getHourGanZhiIndex(jiaChen, 0)));
        assertEquals("甲子", LunarCalendar.getGanZhiYearName(LunarCalendar.getHourGanZhiIndex(jiaChen, 23)));
        assertEquals("乙丑", LunarCalendar.getGanZhiYearName(LunarCalendar.getHourGanZhiIndex(jiaChen, 2)));
        assertEquals("乙亥", LunarCalendar.getGanZhiYearName(LunarCalendar.getHourGanZhiIndex(jiaChen, 22)));
        assertEquals("丙子", LunarCalendar.getGanZhiYearName(LunarCalendar.getHourGanZhiIndex(jiaChen + 1, 0)));
    }

    @Test
    public void almanacTextsForADay() {
        int day = LunarCalendar.toJulianDay(2024, 1, 10);
        int month = LunarCalendar.getMonthIndex(2024, 1, 10);
        assertEquals("金匮黄道吉日\n满日", AlmanacText.getHuangDao(month, day));
        assertEquals("龙日冲狗", AlmanacText.getConflictText(day, true));
        assertEquals("煞南", AlmanacText.getSha(day));
        assertEquals("甲不开仓财物耗散\n辰不哭泣必主重丧", AlmanacText.getPengZu(day));
        assertEquals("门碓栖 房内东", AlmanacText.getTaiShen(day));
        assertEquals("东方-氐土貉-凶", AlmanacText.getXingXiu(new GregorianCalendar(2024, 1, 10)));
        assertEquals("覆灯火\n满执位", AlmanacText.getWuXing(month, day));
        assertEquals("凶凶吉凶吉吉凶凶吉吉凶吉", AlmanacText.getHourLuck(day));
        assertEquals("东北", AlmanacText.getWealthGodDirection(day));
        assertEquals("大日如来", AlmanacText.getBuddhaText(2015));
        Calendar leapDay = LunarCalendar.lunarToCalendar(2020, 4, 15, true);
        assertEquals("闰四月十五", LunarCalendar.formatLunarDate(leapDay));
    }
}

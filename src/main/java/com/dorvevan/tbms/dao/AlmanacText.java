/*
 * Turns cycle indexes into almanac strings by normalising them with mod and looking them up in the
 * lunar library's LunarUtil tables, with LunarCalendar supplying stem, branch and 干支 names. Most
 * tables are read from slot 1, so their lookups add 1 after the mod, while the 胎神 table and BUDDHA
 * start at 0. getXingXiu alone works from a date, through the library's Solar and Lunar.
 */
package com.dorvevan.tbms.dao;

import com.dorvevan.tbms.lunar.LunarCalendar;
import com.nlf.calendar.I18n;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;

import java.util.Calendar;

/**
 * The almanac's texts for a day or a two-hour period, from the rules and tables of the cn.6tail
 * lunar library. Index arguments are cycle indexes as LunarCalendar gives them: only their value
 * mod 60, 10 or 12 counts.
 */
public class AlmanacText {
    private static final String[] BUDDHA = {"千手观音菩萨", "虚空藏菩萨", "虚空藏菩萨", "文殊菩萨", "普贤菩萨", "普贤菩萨",
            "大势至菩萨", "大日如来", "大日如来", "不动尊菩萨", "阿弥陀佛", "阿弥陀佛"};

    static {
        // Runs once when the class loads, before any method here reads the library's tables.
        I18n.init();
    }

    private static int mod(int value, int n) {
        // Java's % keeps the sign, so adding n and taking % again maps any value into 0..n-1:
        // mod(-1, 12) is 11.
        return (value % n + n) % n;
    }

    private static String ganZhi(int index) {
        return LunarCalendar.getGanZhiYearName(index);
    }

    /** The 值神 of the branch on a day or month of branch base. */
    private static String tianShen(int base, int branch) {
        // The offset is looked up by the base's branch name and added to the branch before the
        // mod, so a negative sum still lands on one of the twelve gods.
        int offset = LunarUtil.ZHI_TIAN_SHEN_OFFSET.get(LunarCalendar.getBranchName(base));
        return LunarUtil.TIAN_SHEN[mod(branch + offset, 12) + 1];
    }

    private static String direction(String[] table, int index) {
        return LunarUtil.POSITION_DESC.get(table[mod(index, 10) + 1]);
    }

    /** One character, 吉 or 凶, for each two-hour period from 子 to 亥 of the day. */
    public static String getHourLuck(int dayGanZhi) {
        StringBuilder luck = new StringBuilder();
        // Each period's luck comes from the type of the god that tianShen gives for its branch,
        // giving twelve characters in order.
        for (int hour = 0; hour < 12; hour++) {
            luck.append(LunarUtil.TIAN_SHEN_TYPE_LUCK.get(LunarUtil.TIAN_SHEN_TYPE.get(tianShen(dayGanZhi, hour))));
        }
        return luck.toString();
    }

    public static String getWealthGodDirection(int ganZhi) {
        return direction(LunarUtil.POSITION_CAI, ganZhi);
    }

    public static String getFortuneGodDirection(int ganZhi) {
        return direction(LunarUtil.POSITION_FU_2, ganZhi);
    }

    public static String getJoyGodDirection(int ganZhi) {
        return direction(LunarUtil.POSITION_XI, ganZhi);
    }

    /** 生门 stays in its home palace 艮. */
    public static String getLifeGateDirection(int ganZhi) {
        return LunarUtil.POSITION_DESC.get("艮");
    }

    /** The day's 值神 with 黄道 or 黑道, then its 建除 day, such as 金匮黄道吉日 and 满日. */
    public static String getHuangDao(int monthIndex, int dayIndex) {
        // dayIndex % 12 can be negative, which tianShen's mod then maps back into range.
        String shen = tianShen(monthIndex, dayIndex % 12);
        String type = LunarUtil.TIAN_SHEN_TYPE.get(shen);
        return shen + type + LunarUtil.TIAN_SHEN_TYPE_LUCK.get(type) + "日\n" + zhiXing(monthIndex, dayIndex) + "日";
    }

    private static String zhiXing(int monthBranch, int dayIndex) {
        // A day whose branch equals the month's gives index 1, the start of the twelve-step 建除
        // cycle, and each later branch moves one step.
        return LunarUtil.ZHI_XING[mod(dayIndex - monthBranch, 12) + 1];
    }

    /** The clashed animal, such as 冲猴, with the own animal first (虎日冲猴) when withOwn. */
    public static String getConflictText(int ganZhi, boolean withOwn) {
        // The two animal lookups are six places apart, which is the distance between the clashing
        // animal and one's own.
        String chong = "冲" + LunarCalendar.getZodiacAnimal(mod(ganZhi, 12) + 10);
        return withOwn ? LunarCalendar.getZodiacAnimal(mod(ganZhi, 12) + 4) + "日" + chong : chong;
    }

    /** The 煞 direction, such as 煞北. */
    public static String getSha(int ganZhi) {
        return "煞" + LunarUtil.SHA.get(LunarCalendar.getBranchName(ganZhi));
    }

    /** The day's 纳音, then the 建除 of the day in its 干支 month (as getHuangDao), such as 覆灯火 and 满执位. */
    public static String getWuXing(int monthIndex, int dayIndex) {
        return getFiveElementText(dayIndex) + "\n" + zhiXing(monthIndex, dayIndex) + "执位";
    }

    /** The 胎神's place, such as 占门碓 外东南. */
    public static String getTaiShen(int dayIndex) {
        return LunarUtil.POSITION_TAI_DAY[mod(dayIndex, 60)];
    }

    /** The stem's and the branch's 彭祖百忌, one a line. */
    public static String getPengZu(int dayIndex) {
        return LunarUtil.PENGZU_GAN[mod(dayIndex, 10) + 1] + "\n" + LunarUtil.PENGZU_ZHI[mod(dayIndex, 12) + 1];
    }

    /** The day's mansion as direction-name-luck, such as 东方-角木蛟-吉. */
    public static String getXingXiu(Calendar date) {
        // Calendar months count from 0, the library's from 1.
        Lunar lunar = Solar.fromYmd(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)).getLunar();
        return lunar.getGong() + "方-" + lunar.getXiu() + lunar.getZheng() + lunar.getAnimal() + "-" + lunar.getXiuLuck();
    }

    /** The 本命佛 of the lunar year's animal. */
    public static String getBuddhaText(int lunarYear) {
        // Index 0 is any year where lunarYear - 4 is a multiple of 12; lunarYear 5 gives index 1,
        // 虚空藏菩萨.
        return BUDDHA[mod(lunarYear - 4, 12)];
    }

    /** The 纳音 of the 干支, such as 海中金. */
    public static String getFiveElementText(int ganZhi) {
        return LunarUtil.NAYIN.get(ganZhi(ganZhi));
    }
}

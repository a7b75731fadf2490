/*
 * Tests the day-detail almanac screen under Robolectric: opening it for a given day, stepping
 * between days, wrapping at the range ends, picking a lunar leap-month date, opening the
 * explanation dialogs, and moving on to the hour and lucky-day screens. Every test starts the
 * activity through open and reads the visible day through page, since the pager holds neighbouring
 * day pages as children too. The title text is checked right after an action, but page texts are
 * read only after waitForLunar, because the tests treat the page content as filled in later.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.Wait;
import com.dorvevan.tbms.dao.AlmanacDao;
import com.dorvevan.tbms.model.AppInfo;
import com.dorvevan.tbms.widget.TabSelectorView;
import com.dorvevan.tbms.widget.TinyNumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HuangLiDetailActivityTest {

    /**
     * month0 is zero-based, as Calendar uses: open(y, 1, d) titles the day as month "02". The
     * extras are passed as "year", "month" and "day", and setup() runs the activity through resume
     * before it is returned.
     */
    private static HuangLiDetailActivity open(int year, int month0, int day) {
        Intent intent = new Intent().putExtra("year", year).putExtra("month", month0).putExtra("day", day);
        return Robolectric.buildActivity(HuangLiDetailActivity.class, intent).setup().get();
    }

    private static String title(HuangLiDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_date_text_view)).getText().toString();
    }

    /** The day page in view: the pager child at the pager's scroll position. */
    private static View page(HuangLiDetailActivity activity) {
        // A pager keeps the pages beside the current one as laid-out children, so the visible page
        // is the one whose left edge equals the scroll offset. During a scroll no child matches,
        // and the AssertionError below is thrown.
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Both conditions are needed: the lunar line can change before the yi list is filled, and
     * asserting then would read an empty list.
     */
    private static void waitForLunar(final HuangLiDetailActivity activity, final String lunar) throws Exception {
        Wait.until(() -> text(page(activity), R.id.huangli_lunar_text).equals("农历" + lunar)
                && !text(page(activity), R.id.huangli_yi).isEmpty());
    }

    @Test
    public void showsTheDayFromTheDatabaseAndChangesDay() throws Exception {
        HuangLiDetailActivity activity = open(2024, 1, 10);
        assertEquals("2024.02.10", title(activity));
        waitForLunar(activity, "正月初一");
        View page = page(activity);
        assertEquals("甲辰年 【属龙】 丙寅月 甲辰日 星期六", text(page, R.id.huangli_extra_text));
        // The expected yi text comes from the DAO rather than a literal, so the test stays tied to
        // the database contents. The page shows single spaces doubled, hence the replace.
        String[] yiji = AlmanacDao.queryHuangli(activity, 4, 40);
        assertEquals(yiji[0].replace(" ", "  "), text(page, R.id.huangli_yi));
        assertEquals("金匮黄道吉日\n满日", text(page, R.id.huangli_huangdao_content));

        // After each click the page is looked up again, because the day in view may now be a
        // different pager child. One next and two previous clicks end one day before the starting
        // day.
        page.findViewById(R.id.huangli_next_button).performClick();
        assertEquals("2024.02.11", title(activity));
        waitForLunar(activity, "正月初二");
        page(activity).findViewById(R.id.huangli_previous_button).performClick();
        page(activity).findViewById(R.id.huangli_previous_button).performClick();
        assertEquals("2024.02.09", title(activity));
        waitForLunar(activity, "腊月三十");

        // The back-to-today view is visible because the shown day is not the real current day. The
        // test therefore assumes the clock is not set to that day.
        View backToday = activity.findViewById(R.id.title_back_today_view);
        assertEquals(View.VISIBLE, backToday.getVisibility());
        backToday.performClick();
        // The title is compared with the real current date formatted the same way as the title,
        // and the view is hidden once today is shown.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(Calendar.getInstance().getTime()), title(activity));
        assertEquals(View.INVISIBLE, backToday.getVisibility());
    }

    /** Between the 节 大雪 (12-07) and the new moon the 五行 line's 执位 follows the 干支 month too. */
    @Test
    public void wuXingTakesTheJianChuOfTheGanZhiMonth() throws Exception {
        HuangLiDetailActivity activity = open(2026, 11, 8);
        waitForLunar(activity, "十月三十");
        // The huangdao section ends with the same 执位 as the 五行 line, so both follow the 干支 month.
        assertTrue(text(page(activity), R.id.huangli_huangdao_content).endsWith("\n定日"));
        assertEquals("沙中土\n定执位", text(page(activity), R.id.huangli_wuxing_content));
    }

    @Test
    public void rangeEndsWrapAround() throws Exception {
        // Previous from the earliest day the screen reaches wraps to its last day, and next from
        // there wraps back again.
        HuangLiDetailActivity activity = open(1901, 1, 19);
        page(activity).findViewById(R.id.huangli_previous_button).performClick();
        assertEquals("2099.12.31", title(activity));
        waitForLunar(activity, "冬月二十");
        page(activity).findViewById(R.id.huangli_next_button).performClick();
        assertEquals("1901.02.19", title(activity));
        waitForLunar(activity, "正月初一");
    }

    @Test
    public void picksALunarLeapMonthDate() throws Exception {
        HuangLiDetailActivity activity = open(2023, 2, 1);
        // Tapping the title opens the date picker. The main looper is idled so that the dialog is
        // shown before getLatestDialog is read.
        activity.findViewById(R.id.title_date_view_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TabSelectorView) dialog.findViewById(R.id.popup_tab_selector)).getChildAt(1).performClick();
        // Tab child 1 switches the wheels to lunar values, which start on the current day's lunar
        // month and day.
        TinyNumberPicker month = (TinyNumberPicker) dialog.findViewById(R.id.popup_content_wheel_month);
        TinyNumberPicker day = (TinyNumberPicker) dialog.findViewById(R.id.popup_content_wheel_day);
        assertEquals("二月", month.getCurrentValue().getName());
        assertEquals("初十", day.getCurrentValue().getName());

        // Scrolling the month wheel up by a third of its height moves it one entry, from 二月 to the
        // leap month 闰二月 that follows it. The day wheel keeps 初十.
        month.scrollBy(0, -month.getHeight() / 3);
        assertEquals("闰二月", month.getCurrentValue().getName());
        dialog.findViewById(R.id.popup_button_confirm).performClick();
        // Confirming converts the lunar leap-month day back to a solar day for the title.
        assertEquals("2023.03.31", title(activity));
        waitForLunar(activity, "闰二月初十");
    }

    @Test
    public void sectionTapExplainsIt() throws Exception {
        HuangLiDetailActivity activity = open(2024, 1, 10);
        waitForLunar(activity, "正月初一");
        // Waits until the DAO can answer a translation lookup before tapping, so the dialog has
        // text to show.
        Wait.until(() -> AlmanacDao.queryTranslation(activity, "房日兔宿星") != null);
        page(activity).findViewById(R.id.huangli_huangdao).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("黄道吉日", ((TextView) dialog.findViewById(R.id.huangli_trans_title)).getText().toString());
        String explanation = ((TextView) dialog.findViewById(R.id.huangli_trans_interpretive)).getText().toString();
        // The explanation joins the two parts of the section, one labelled entry per line.
        assertTrue(explanation, explanation.startsWith("金匮：") && explanation.contains("\n满日："));

        page(activity).findViewById(R.id.huangli_chongsha).performClick();
        explanation = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.huangli_trans_interpretive)).getText().toString();
        assertTrue(explanation, explanation.startsWith("辰日（属龙）与属狗的人相冲。煞南"));
    }

    @Test
    public void luckyHoursOpenTheTwelvePeriods() throws Exception {
        HuangLiDetailActivity activity = open(2024, 1, 10);
        waitForLunar(activity, "正月初一");
        // Waits until the DAO answers an hour query before the hours section is tapped.
        Wait.until(() -> AlmanacDao.queryHuangliHour(activity, 11, 40) != null);
        page(activity).findViewById(R.id.huangli_jixiong_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HuangLiTimeDetailActivity.class.getName(), started.getComponent().getClassName());

        // The hour screen is built from the captured intent, so it receives exactly the extras the
        // detail screen sent.
        HuangLiTimeDetailActivity periods = Robolectric.buildActivity(HuangLiTimeDetailActivity.class, started).setup().get();
        ListView list = (ListView) periods.findViewById(R.id.huangli_time_listview);
        assertEquals(12, list.getAdapter().getCount());
        AppInfo first = (AppInfo) list.getAdapter().getItem(0);
        assertEquals("子时", first.getSubtitle());
        assertEquals("23:00~00:59", first.getTitle());
        assertEquals("冲马煞南", first.getSummary());
        // The first period's yi text is compared with the DAO's own hour row rather than a
        // literal.
        assertEquals(AlmanacDao.queryHuangliHour(activity, 0, 40)[0], first.getSuitable());

        page(activity).findViewById(R.id.huangli_jiri_search).performClick();
        assertEquals(LuckyDayInquiryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

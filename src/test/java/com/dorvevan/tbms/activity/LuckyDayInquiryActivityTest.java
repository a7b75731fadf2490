/*
 * Tests the lucky-day inquiry screen: two tabs, 宜 and 忌, sit over a ViewPager of matter grids, and
 * tapping a matter starts the result screen with the matter name and a flag telling which tab it
 * came from. The tab colours must follow the pager whether it moves by a tab click or in code. A
 * last test expects launching the result screen to throw, and checks that the throw passes through
 * its adapter.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvevan.tbms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuckyDayInquiryActivityTest {

    /**
     * Picks the visible page by matching each child's left edge to the pager's scroll offset.
     * Neighbouring pages are children too.
     */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page in view");
    }

    /**
     * Checks the cell's label before clicking, so a cell that moved fails here rather than
     * searching the wrong matter. It returns the next started intent, or null if the click started
     * nothing.
     */
    private static Intent tap(LuckyDayInquiryActivity activity, ViewPager pager, int gridId, int position, String label) {
        GridView grid = (GridView) page(pager).findViewById(gridId);
        View cell = grid.getChildAt(position);
        assertEquals(label, ((TextView) cell.findViewById(R.id.lucky_inquiry_item)).getText().toString());
        grid.performItemClick(cell, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tabsSwitchPagesAndAMatterStartsItsSearch() {
        LuckyDayInquiryActivity activity = Robolectric.buildActivity(LuckyDayInquiryActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.all_important_view_pager);
        TextView yiTab = (TextView) activity.findViewById(R.id.lucky_day_title_appropriate);
        TextView jiTab = (TextView) activity.findViewById(R.id.lucky_day_title_taboo);

        Intent search = tap(activity, pager, R.id.lucky_inquiry_hot_gridview, 0, "嫁娶");
        assertEquals(LuckyDayInquiryResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("嫁娶", search.getStringExtra("inquiry_key"));
        assertTrue(search.getBooleanExtra("inquiry_appropriate_flag", false));

        // Selecting 忌 moves the pager to page 1. The selected tab gets the main colour and the
        // other turns white.
        jiTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(Color.WHITE, yiTab.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.taibai_main_color), jiTab.getCurrentTextColor());
        search = tap(activity, pager, R.id.lucky_inquiry_business_gridview, 0, "开市");
        assertEquals("开市", search.getStringExtra("inquiry_key"));
        // The default is true, so this passes only if the flag was sent as false.
        assertFalse(search.getBooleanExtra("inquiry_appropriate_flag", true));

        // Moving the pager in code, with no tab click, must still swap the tab colours.
        pager.setCurrentItem(0);
        assertEquals(Color.WHITE, jiTab.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.taibai_main_color), yiTab.getCurrentTextColor());
    }

    @Test
    public void resultScreenStopsAtTheAdaptersHiddenColours() {
        Intent search = new Intent().putExtra("inquiry_key", "嫁娶").putExtra("inquiry_appropriate_flag", true);
        // If setup completes, the AssertionError is thrown. It is not a
        // StringIndexOutOfBoundsException, so it escapes the catch and fails the test.
        try {
            Robolectric.buildActivity(LuckyDayInquiryResultActivity.class, search).setup();
            throw new AssertionError("the result screen got past Color.parseColor(\"\")");
        } catch (StringIndexOutOfBoundsException expected) {
            StackTraceElement[] stack = expected.getStackTrace();
            boolean inAdapter = false;
            // Every frame is scanned, because the throw surfaces below framework frames. Once one
            // frame matches, the |= keeps the flag true.
            for (StackTraceElement frame : stack) {
                inAdapter |= frame.getClassName().endsWith("LuckyDayResultAdapter");
            }
            assertTrue(inAdapter);
        }
    }
}

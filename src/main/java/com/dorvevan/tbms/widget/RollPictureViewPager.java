/*
 * Turns caller positions into adapter positions: both setCurrentItem overloads add
 * getOffsetAmount(), and getRealPosition folds an adapter position back into 0 to realCount - 1
 * with a modulo. Both read the real page count from the adapter at call time, so positions shift
 * and fold only while a CyclicPagerAdapter is set.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.dorvevan.tbms.adapter.CyclicPagerAdapter;

/**
 * A pager over a CyclicPagerAdapter whose items are given relative to the middle of its range,
 * getOffsetAmount(), so it can move either way from its start.
 */
public class RollPictureViewPager extends ViewPager {

    public RollPictureViewPager(Context context) {
        super(context);
    }

    public RollPictureViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int getRealCount() {
        PagerAdapter adapter = getAdapter();
        return adapter instanceof CyclicPagerAdapter ? ((CyclicPagerAdapter) adapter).getRealCount() : 0;
    }

    /** The middle of the range, a multiple of the real page count; 0 when nothing cycles. */
    public int getOffsetAmount() {
        int realCount = getRealCount();
        // With fewer than three real pages there is no offset, so setCurrentItem passes the item
        // through unchanged.
        if (realCount < 3) {
            return 0;
        }
        // Dividing before multiplying rounds down to a multiple of realCount, so
        // getRealPosition(getOffsetAmount()) is 0; for example, half of 1000 with 3 pages gives
        // 500 / 3 = 166, and 166 * 3 = 498.
        return CyclicPagerAdapter.CYCLIC_COUNT / 2 / realCount * realCount;
    }

    public int getRealPosition(int position) {
        int realCount = getRealCount();
        // With no cyclic adapter the position is returned as is; with one or two pages it is still
        // folded, even though the offset is 0.
        return realCount == 0 ? position : position % realCount;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(getOffsetAmount() + item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(getOffsetAmount() + item, smoothScroll);
    }
}

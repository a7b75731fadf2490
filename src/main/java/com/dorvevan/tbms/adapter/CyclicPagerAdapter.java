/*
 * Maps each pager position onto one of the wrapped adapter's pages by taking the position modulo
 * the real count. For each page object it tracks the position it was last created for, so a late
 * destroy call for an old position cannot remove a page now shown elsewhere.
 */
package com.dorvevan.tbms.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Repeats the pages of another adapter over a long run of positions, so that a few reused views
 * serve every position. With fewer than three pages nothing repeats.
 */
public class CyclicPagerAdapter extends PagerAdapter {
    /** Large enough for every day from 1901-02-19 to 2099-12-31 either way from the middle. */
    public static final int CYCLIC_COUNT = 300000;

    private final PagerAdapter wrapped;
    /** The position that each page object was last instantiated for. */
    private final Map<Object, Integer> owners = new IdentityHashMap<>();

    public CyclicPagerAdapter(PagerAdapter wrapped) {
        this.wrapped = wrapped;
    }

    public int getRealCount() {
        return wrapped.getCount();
    }

    private boolean isCyclic() {
        return getRealCount() >= 3;
    }

    @Override
    public int getCount() {
        return isCyclic() ? CYCLIC_COUNT : getRealCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 real pages, position 150001 gives page 1 (150001 mod 3).
        Object page = wrapped.instantiateItem(container, position % getRealCount());
        owners.put(page, position);
        return page;
    }

    /** A page that has since been instantiated for another position stays. */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Integer owner = owners.get(object);
        // Example with 3 pages: page 2 is made for position 5, then again for 8. When destroy for
        // 5 arrives the owner is 8, so nothing is removed. Math.max keeps the modulo from dividing
        // by zero when the wrapped adapter is empty.
        if (owner == null || owner == position) {
            owners.remove(object);
            wrapped.destroyItem(container, position % Math.max(getRealCount(), 1), object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return wrapped.isViewFromObject(view, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all visible pages.
        return POSITION_NONE;
    }
}

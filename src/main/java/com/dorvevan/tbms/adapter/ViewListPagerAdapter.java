/*
 * Shows a fixed list of already-built views as ViewPager pages. Each page's key is the view
 * itself, which isViewFromObject compares by identity. Views are attached in instantiateItem and
 * detached in destroyItem, so they are reused rather than recreated.
 */
package com.dorvevan.tbms.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewListPagerAdapter<T extends View> extends PagerAdapter {

    private List<T> views;

    public ViewListPagerAdapter(List<T> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // An out-of-range position, a null container or a null list returns null without adding
        // anything.
        if (container != null && views != null && views.size() > position) {
            View view = views.get(position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
            // Any current attachment is removed first, since a view can have only one parent at a
            // time.
            container.addView(view, 0);
            return view;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (container != null && views != null && views.size() > position) {
            View view = views.get(position);
            if (view.getParent() != null) {
                container.removeView(view);
            }
        }
    }

    public void setViews(List<T> viewList) {
        // A null or empty list is ignored, so the pager cannot be emptied through this method.
        if (viewList != null && viewList.size() > 0) {
            this.views = viewList;
            notifyDataSetChanged();
        }
    }
}

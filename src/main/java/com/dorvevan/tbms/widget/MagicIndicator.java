package com.dorvevan.tbms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {
    private CircleIndicator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing until a navigator is set.
     */
    public void selectTab(int currentTabIndex) {
        if (mNavigator != null) {
            mNavigator.setCurrentPosition(currentTabIndex);
        }
    }

    public void scrollTab(int tabIndex, float positionOffset, int offsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(tabIndex, positionOffset, offsetPixels);
        }
    }

    public CircleIndicator getNavigator() {
        return mNavigator;
    }


    public void setNavigator(CircleIndicator navigator) {
        // Setting the same navigator again does nothing. A different one releases the previous
        // navigator and clears all child views. If the new one is a View, it is added to fill this
        // layout and then reset. Passing null leaves the indicator empty.
        if (mNavigator == navigator) {
            return;
        }
        if (mNavigator != null) {
            mNavigator.release();
        }
        mNavigator = navigator;
        removeAllViews();
        if (mNavigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mNavigator, lp);
            mNavigator.reset();
        }
    }
}

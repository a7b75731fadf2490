/*
 * Hosts one CircleIndicator that fills this FrameLayout and passes page-selection and scroll calls
 * on to it. Both forwarding methods do nothing until a navigator is set.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {
    private CircleIndicator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectTab(int currentTabIndex) {
        if (navigator != null) {
            navigator.setCurrentPosition(currentTabIndex);
        }
    }

    public void scrollTab(int tabIndex, float positionOffset, int offsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(tabIndex, positionOffset, offsetPixels);
        }
    }

    public CircleIndicator getNavigator() {
        return navigator;
    }


    /**
     * Setting the same instance returns early, so it is neither released nor added again.
     * Otherwise the previous navigator is released and all children are removed before the new one
     * is added and reset, so passing null leaves the container empty.
     */
    public void setNavigator(CircleIndicator navigator) {
        if (this.navigator == navigator) {
            return;
        }
        if (this.navigator != null) {
            this.navigator.release();
        }
        this.navigator = navigator;
        removeAllViews();
        if (navigator instanceof View) {
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(navigator, lp);
            navigator.reset();
        }
    }
}

/*
 * Builds one TextView per title and shows the tab at currentPosition as white on red, and every
 * other tab as red on white. setTabArray must run before a selection can show, because
 * setCurrentPosition only recolours children that already exist. A tap first recolours and then
 * passes the tapped index to the listener.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Equal-width tabs in a row. A tap selects a tab and tells the listener; setCurrentPosition only
 * moves the selection.
 */
public class TabSelectorView extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#e54545");
    private OnTabSelectedListener listener;
    private int currentPosition;

    public TabSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabArray(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // A final copy of the index, captured by the click listener below.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 20, 0, 20);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentPosition(position);
                    if (listener != null) {
                        listener.onTabSelected(position);
                    }
                }
            });
            // A width of 0 with weight 1 makes the row split its width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the earlier selection when the new list still has that index, and falls back to 0
        // otherwise; for example, tab 3 selected and then a two-title list resets to 0.
        setCurrentPosition(currentPosition < titles.size() ? currentPosition : 0);
    }

    /**
     * An index outside the tabs is still stored but leaves every tab unselected, and the listener
     * is never called from here.
     */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because setTabArray adds only TextViews.
            TextView tab = (TextView) getChildAt(i);
            tab.setBackgroundColor(i == position ? SELECTED_COLOR : Color.WHITE);
            tab.setTextColor(i == position ? Color.WHITE : SELECTED_COLOR);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}

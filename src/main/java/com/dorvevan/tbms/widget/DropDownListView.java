/*
 * Adds a tap-to-load footer to a ListView and keeps itself as the list's scroll listener. A footer
 * tap reaches the bottom listener only while loading is false. onBottomBegin sets loading and
 * shows the spinner and loading text; onBottomComplete clears it and restores the default text.
 * Every begin must therefore be followed by a complete before the footer responds again. The
 * pull-down and auto-load setters are accepted and ignored.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with a "load more" footer. A tap on the footer calls the bottom listener, which starts
 * the load with onBottomBegin and ends it with onBottomComplete.
 */
public class DropDownListView extends ListView implements AbsListView.OnScrollListener {
    private LinearLayout footer;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * Both texts are kept so that onBottomBegin and onBottomComplete can switch between them
     * later.
     */
    private String defaultText = "";
    private String loadingText = "";
    /**
     * True between onBottomBegin and onBottomComplete; while it is true, footer taps are ignored.
     */
    private boolean loading;
    private OnClickListener bottomListener;
    /**
     * The caller's scroll listener, fed from this class's own scroll callbacks.
     */
    private OnScrollListener scrollListener;

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself through the parent method, because the override below only stores the
        // caller's listener and registers nothing.
        super.setOnScrollListener(this);
        footer = new LinearLayout(context);
        footer.setGravity(Gravity.CENTER);
        // The padding and the progress size are plain pixel values.
        footer.setPadding(0, 30, 0, 30);
        footerProgress = new ProgressBar(context);
        footerProgress.setVisibility(GONE);
        footer.addView(footerProgress, new LinearLayout.LayoutParams(60, 60));
        footerText = new TextView(context);
        footerText.setPadding(20, 0, 0, 0);
        footer.addView(footerText);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps a second load from starting before the first one calls onBottomComplete.
                if (!loading && bottomListener != null) {
                    bottomListener.onClick(v);
                }
            }
        });
    }

    /** The pull-down header is not offered; the list always scrolls plainly. */
    public void setDropDownStyle(boolean dropDownStyle) {
    }

    public void setOnBottomStyle(boolean onBottomStyle) {
        // Removed first so that calling this twice with true does not add the footer twice.
        removeFooterView(footer);
        if (onBottomStyle) {
            // Not selectable, so the list's item click listener is not called for it; taps reach
            // the footer's own click listener instead.
            addFooterView(footer, null, false);
        }
    }

    /** Loading starts only from a tap on the footer, never from reaching the bottom. */
    public void setAutoLoadOnBottom(boolean autoLoadOnBottom) {
    }

    public void setFooterDefaultText(String text) {
        defaultText = text;
        // While loading, the new default text waits until onBottomComplete shows it.
        if (!loading) {
            footerText.setText(text);
        }
    }

    /** The screens tell "no more" with a toast, so the footer keeps its default text. */
    public void setFooterNoMoreText(String text) {
    }

    public void setFooterLoadingText(String text) {
        loadingText = text;
        if (loading) {
            footerText.setText(text);
        }
    }

    public void setOnBottomListener(OnClickListener listener) {
        bottomListener = listener;
    }

    public void onBottomBegin() {
        loading = true;
        footerProgress.setVisibility(VISIBLE);
        footerText.setText(loadingText);
    }

    public void onBottomComplete() {
        loading = false;
        footerProgress.setVisibility(GONE);
        footerText.setText(defaultText);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Stores the listener instead of registering it, so this view stays the list's only
        // registered scroll listener and forwards each event.
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}

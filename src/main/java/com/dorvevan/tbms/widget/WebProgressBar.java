/*
 * Draws one rectangle from the left padding edge, whose width is the padded width times progress
 * over 100, in a fixed red; setProgress clamps the value and asks for a redraw.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A thin bar across the top of a page whose filled part follows the load progress, 0 to 100.
 */
public class WebProgressBar extends View {
    private final Paint paint = new Paint();
    private float progress;

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#e54545"));
    }

    public void setProgress(float progress) {
        // Values out of range are clamped, so 150 draws the full width and -5 draws nothing.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // For example, a padded width of 400 at progress 25 fills 100 pixels.
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width * progress / 100,
                getHeight() - getPaddingBottom(), paint);
    }
}

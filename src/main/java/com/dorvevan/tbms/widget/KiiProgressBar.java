/*
 * Draws a horizontal percentage bar: a rounded frame across the padded width, a rounded filled bar
 * whose right edge grows with progress/max, and an optional "N%" label. The constructor reads
 * colours, sizes, max and progress from XML attributes and then builds the three paints from those
 * fields. Setters only change fields or paints and call invalidate. onDraw calls updateLayout,
 * which recomputes both rectangles and the label's text, position and colour from the current view
 * size. Settings are saved in a Bundle that wraps the superclass state and are read back in the
 * same order.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.dorvevan.tbms.R;
import com.dordenia.library.util.ResourceUtils;

import java.util.Locale;

/**
 * 一个简单进度条
 */
public class KiiProgressBar extends View {

    private Paint progressPaint;
    private Paint framePaint;
    private Paint textPaint;

    /**
     * updateLayout overwrites both rectangles on every draw, so onDraw allocates no new
     * rectangles.
     */
    private RectF progressRect = new RectF(0, 0, 0, 0);
    private RectF frameRect = new RectF(0, 0, 0, 0);

    private String text;
    private float textX;
    private float textY;

    /**
     * The label uses textColor when it fits inside the filled bar and textColorP when it sits at
     * the left over the frame.
     */
    private int progressBarColor;
    private int progressFrameColor;
    private int textColor;
    private int textColorP;
    private float textSize;
    private float progressBarHeight;
    private float progressFrameHeight;

    /**
     * setMax accepts only positive values, so max is at least 1 and the divisions in updateLayout
     * never divide by zero.
     */
    private int max = 100;
    private int progress = 0;
    private boolean textVisible = true;
    private float textWidth;
    /**
     * updateLayout sets this to false at zero progress, so onDraw skips the bar and draws only the
     * frame and label.
     */
    private boolean showProgress;


    public KiiProgressBar(Context context) {
        this(context, null);
    }

    public KiiProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Constructs a KiiProgressBar.
     *
     * @param context               app's context
     * @param attrs                 attributes from XML
     * @param defStyle  base style of components
     */
    public KiiProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Values come from the XML attribute set first, then from the defStyle theme attribute.
        // The array must be recycled once the reads below are done.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable
                .KiiProgressBar, defStyle, 0);

        progressBarColor = typedArray.getColor(R.styleable.KiiProgressBar_kpb_bar_color,
                Color.parseColor("#e04f4c"));
        progressFrameColor = typedArray.getColor(R.styleable.KiiProgressBar_kpb_frame_color,
                Color.parseColor("#efefef"));
        textColor = typedArray.getColor(R.styleable.KiiProgressBar_kpb_text_color, Color.WHITE);
        textColorP = typedArray.getColor(R.styleable.KiiProgressBar_kpb_text_color_p,
                Color.parseColor("#333333"));

        textSize = typedArray.getDimension(R.styleable.KiiProgressBar_kpb_text_size,
                ResourceUtils.dpToPx(10f));

        progressBarHeight = typedArray.getDimension(R.styleable.KiiProgressBar_kpb_bar_height,
                ResourceUtils.dpToPx(12f));
        progressFrameHeight = typedArray.getDimension(R.styleable.KiiProgressBar_kpb_frame_height,
                ResourceUtils.dpToPx(12f));

        // Any non-zero kpb_text_visibility hides the percentage label.
        if (typedArray.getInt(R.styleable.KiiProgressBar_kpb_text_visibility, 0) != 0)
            textVisible = false;

        // setMax runs first, so setProgress checks against the max that the layout gives.
        setMax(typedArray.getInt(R.styleable.KiiProgressBar_kpb_max, 100));
        setProgress(typedArray.getInt(R.styleable.KiiProgressBar_kpb_bar_progress, 0));

        typedArray.recycle();

        // This runs after the attribute reads because each paint copies a colour or size from the
        // fields just set.
        initPaints();
    }

    /**
     * Returns one measured dimension. EXACTLY takes the spec size as given. Other modes start from
     * padding plus the suggested minimum. Under AT_MOST, the width takes the larger of that and
     * the available size, so the bar fills it, while the height takes the smaller. For example,
     * AT_MOST 300 wide with 20 px padding and a 30 px minimum gives 300, and AT_MOST 500 high with
     * no padding and a 36 px minimum gives 36.
     */
    private int measureSize(int spec, boolean horizontal) {
        int result = 0;
        int startPadding;
        int endPadding;
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        if (horizontal) {
            startPadding = getPaddingLeft();
            endPadding = getPaddingRight();
        } else {
            startPadding = getPaddingTop();
            endPadding = getPaddingBottom();
        }
        int padding = startPadding + endPadding;
        if(specMode == MeasureSpec.EXACTLY){
            result = specSize;
        } else {
            int viewSize = padding;
            if(horizontal){
                viewSize += getSuggestedMinimumWidth();
            } else {
                viewSize += getSuggestedMinimumHeight();
            }
            result = viewSize;
            if(specMode == MeasureSpec.AT_MOST){
                if (horizontal) {
                    result = Math.max(result, specSize);
                } else {
                    result = Math.min(result, specSize);
                }
            }
        }
        return result;
    }

    private void initPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressBarColor);

        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(progressFrameColor);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
    }

    private void updateLayout() {
        // Integer division truncates the percentage: progress 33 with max 200 gives 3300 / 200 =
        // 16, so the label reads "16%".
        text = String.format(Locale.getDefault(), "%d%%",
                getProgress() * 100 /getMax());
        textWidth = textPaint.measureText(text);
        // At zero progress no bar is drawn, and the label sits at the left, inset by half the bar
        // height, in the colour used over the frame.
        if (getProgress() == 0) {
            showProgress = false;
            textX = getPaddingLeft() + progressBarHeight / 2;
            textPaint.setColor(textColorP);
        } else {
            showProgress = true;
            progressRect.left = getPaddingLeft();
            progressRect.top = getHeight() / 2.0f - progressBarHeight / 2.0f;
            // The right edge scales the padded width by progress/max: a 400 px view with no
            // padding, max 100 and progress 25 gives 400 / 100 * 25 = 100.
            progressRect.right = ((getWidth() - getPaddingLeft() - getPaddingRight()) / (getMax() * 1.0f))
                    * getProgress() + getPaddingLeft();
            progressRect.bottom = getHeight() / 2.0f + progressBarHeight / 2.0f;

            // The label fits only if it leaves a full bar height of room in total. With a 100 px
            // bar, 12 px height and a 20 px label, 20 ≤ 88, so the label is centred at (100 - 20)
            // / 2 = 40 px from the left padding.
            if (textWidth > progressRect.width() - progressBarHeight) {
                textX = getPaddingLeft() + progressBarHeight / 2;
                textPaint.setColor(textColorP);
            } else {
                textX = getPaddingLeft() + (progressRect.width() - textWidth) / 2;
                textPaint.setColor(textColor);
            }

        }
        // Ascent is negative, so subtracting half of descent plus ascent puts the middle of the
        // glyphs on the view's centre line. The int cast truncates this to whole pixels.
        textY = (int) ((getHeight() / 2.0f)
                - ((textPaint.descent() + textPaint.ascent()) / 2.0f));

        // The frame spans the whole padded width regardless of progress and is centred vertically
        // at its own height, which may differ from the bar height.
        frameRect.left = getPaddingLeft();
        frameRect.right = getWidth() - getPaddingRight();
        frameRect.top = getHeight() / 2.0f - progressFrameHeight / 2.0f;
        frameRect.bottom = getHeight() / 2.0f + progressFrameHeight / 2.0f;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public float getProgressBarHeight() {
        return progressBarHeight;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return Math.max((int) textSize, Math.max((int) progressBarHeight, (int) progressFrameHeight));
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return (int) textSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Geometry is recomputed on each draw because it depends on getWidth and getHeight, and
        // the setters only invalidate. Drawing the frame, then the bar, then the label keeps the
        // bar over the frame and the label on top.
        updateLayout();
        canvas.drawRoundRect(frameRect, progressFrameHeight, progressFrameHeight, framePaint);
        if (showProgress)
            canvas.drawRoundRect(progressRect,  progressBarHeight, progressBarHeight, progressPaint);

        if (textVisible)
            canvas.drawText(text, textX, textY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(widthMeasureSpec, true);
        int height = measureSize(heightMeasureSpec, false);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle, as built by onSaveInstanceState, is unpacked here; any other state goes
        // straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            textColor = bundle.getInt("text_color");
            textColorP = bundle.getInt("text_color_p");
            textSize = bundle.getFloat("text_size");
            progressBarHeight = bundle.getFloat("progress_bar_height");
            progressFrameHeight = bundle.getFloat("progress_frame_height");
            progressBarColor = bundle.getInt("progress_bar_color");
            progressFrameColor = bundle.getInt("progress_frame_color");
            // The paints are rebuilt from the restored colours and size. setMax then runs before
            // setProgress, so the restored progress is checked against the restored max. A missing
            // or zero max key is ignored by setMax, which keeps the current max.
            initPaints();
            setMax(bundle.getInt("max"));
            setProgress(bundle.getInt("progress"));
            textVisible = bundle.getBoolean("text_visibility");
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putInt("text_color", textColor);
        bundle.putInt("text_color_p", textColorP);
        bundle.putFloat("text_size", textSize);
        bundle.putFloat("progress_bar_height", progressBarHeight);
        bundle.putFloat("progress_frame_height", progressFrameHeight);
        bundle.putInt("progress_bar_color", progressBarColor);
        bundle.putInt("progress_frame_color", progressFrameColor);
        bundle.putInt("max", getMax());
        bundle.putInt("progress", getProgress());
        bundle.putBoolean("text_visibility", textVisible);
        return bundle;
    }

    public void setMax(int max) {
        // Zero and negative values are ignored silently.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Values outside 0 to max are ignored, not clamped: with max 100, setProgress(120) keeps
        // the previous progress.
        if (progress <= getMax() && progress >= 0) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressBarColor(int progressBarColor) {
        this.progressBarColor = progressBarColor;
        // The paint is updated directly because initPaints does not run again after construction.
        progressPaint.setColor(this.progressBarColor);
        invalidate();
    }

    public void setProgressFrameColor(int progressFrameColor) {
        this.progressFrameColor = progressFrameColor;
        framePaint.setColor(this.progressFrameColor);
        invalidate();
    }

    public void setTextColor(int textColor) {
        // No paint change is needed here, because updateLayout applies textColor or textColorP to
        // the text paint on the next draw.
        this.textColor = textColor;
        invalidate();
    }

    public void setTextColorP(int textColorP) {
        this.textColorP = textColorP;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        invalidate();
    }
}

/*
 * Draws a horizontal row of small rounded-rectangle dots with a filled indicator bar drawn over
 * them, marking the current page. Dots start from the left padding at a fixed pitch of twice the
 * stroke width plus the dot width plus the spacing, and the indicator's left edge is held in
 * indicatorX. With followTouch on, which is the default, onPageScrolled slides the indicator
 * between dots and setCurrentPosition leaves it alone; with it off, only setCurrentPosition places
 * it. When touchable, a tap that stays within the touch slop reports the dot whose centre is
 * nearest.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.dordenia.library.util.ResourceUtils;

public class CircleIndicator extends View {
    /**
     * Geometry in pixels; init sets 4 dp dots, height and spacing with a 1 px stroke.
     */
    private int normalFillColor;
    private int normalStrokeWidth;
    private int normalWidth;
    private float normalCorners;
    private int normalStrokeColor;

    private int indicatorColor;
    private float indicatorCorners;
    private int indicatorWidth;
    private int circleSpacing;
    private int circleHeight;

    /**
     * Picks which method moves the indicator: onPageScrolled when true, setCurrentPosition when
     * false.
     */
    private boolean followTouch = true;
    private int currentPosition;
    private Interpolator startInterpolator;
    private int circleCount;
    /**
     * Left edge of the indicator in pixels, written by setCurrentPosition or onPageScrolled and
     * read by drawIndicator.
     */
    private float indicatorX;
    private boolean touchable;

    private OnCircleClickListener circleClickListener;
    private float downX;
    private float downY;
    private int touchSlop;
    private Paint paint;

    public CircleIndicator(Context context) {
        super(context);
        startInterpolator = new LinearInterpolator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        normalWidth =  ResourceUtils.dpToPx(4.0F);
        // Corners of half the width round each dot into a circle or pill.
        normalCorners = normalWidth * 0.5f;
        circleSpacing = ResourceUtils.dpToPx(4.0F);
        normalFillColor = Color.parseColor("#22e54545");
        normalStrokeWidth = 1;
        normalStrokeColor = Color.parseColor("#e54545");

        currentPosition = 0;
        indicatorColor = Color.parseColor("#e54545");
        indicatorCorners = normalCorners;
        indicatorWidth = normalWidth;
        circleHeight = ResourceUtils.dpToPx(4.0F);
    }

    /**
     * The row is drawn twice, outline first and fill second, so the translucent fill sits over the
     * stroke.
     */
    private void drawNormalCircles(Canvas canvas) {
        paint.setStrokeWidth(normalStrokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(normalStrokeColor);
        drawCircleRow(canvas, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(normalFillColor);
        drawCircleRow(canvas, paint);
    }

    private void drawCircleRow(Canvas canvas, Paint paint) {
        // Shifts the row right by half the extra indicator width so a wider indicator over the
        // first dot stays inside the padding. At density 2, width 8, stroke 1 and spacing 8 give
        // an 18 px pitch, so dots start at x = padding + 1, 19, 37.
        int paddingLeft = (indicatorWidth - normalWidth) / 2;
        int startX = getPaddingLeft() + paddingLeft + normalStrokeWidth;
        int gap = normalStrokeWidth * 2 + normalWidth + circleSpacing;
        int startY = getPaddingTop() + normalStrokeWidth;
        for (int i = 0; i < circleCount; ++i) {
            int left = startX + gap * i;
            int top = startY;
            int right = left + normalWidth;
            int bottom = top + circleHeight;
            RectF rectF = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rectF, this.normalCorners, this.normalCorners, paint);
        }
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        // Under AT_MOST the available size is ignored and the content width is returned, with the
        // padding added whenever there are dots.
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            if (circleCount <= 0) {
                result = 0;
            } else if (circleCount == 1) {
                result = getPaddingLeft() + getPaddingRight() + indicatorWidth;
            } else if (circleCount == 2) {
                result = getPaddingLeft() + getPaddingRight() + 2 * (normalWidth + normalStrokeWidth * 2) + circleSpacing
                        + indicatorWidth - normalWidth;
            } else {
                // At density 2 with three dots, equal widths and no padding this gives 3*8 + 2*8 +
                // 3*2 = 46 px.
                result = getPaddingLeft() + getPaddingRight() + circleCount * normalWidth + (circleCount - 1) * circleSpacing
                        + circleCount * normalStrokeWidth * 2 + (indicatorWidth - normalWidth);
            }
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    private void drawIndicator(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(indicatorColor);
        if (circleCount > 0) {
            // Uses the dots' top and height, so the indicator covers them vertically.
            int top = getPaddingTop() + normalStrokeWidth;
            float left = indicatorX;
            float right = left + indicatorWidth;
            int bottom = top + circleHeight;
            RectF rect = new RectF(left, top, right, bottom);
            canvas.drawRoundRect(rect, indicatorCorners, indicatorCorners, paint);
        }
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.UNSPECIFIED) {
            // Content height plus stroke on both sides; at density 2 the defaults give 8 + 2 = 10
            // px plus padding.
            result = circleHeight + normalStrokeWidth * 2 + getPaddingTop() + getPaddingBottom();
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }

        return result;
    }

    public void reset() {
    }

    public void setCurrentPosition(int position) {
        // The position is stored even when ignored. The formula aligns the indicator with dot
        // position; with equal widths and no padding, position 2 at an 18 px pitch gives 1 + 36 =
        // 37.
        currentPosition = position;
        if (followTouch || currentPosition < 0 || currentPosition >= circleCount) {
            return;
        }

        int offset = getPaddingLeft() + (indicatorWidth - normalWidth) / 2 + normalStrokeWidth;
        int gap = normalStrokeWidth * 2 + normalWidth + circleSpacing;
        indicatorX = offset + (gap) * currentPosition - (indicatorWidth - normalWidth) / 2f;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!followTouch) {
            return;
        }
        // no need to scroll
        if (circleCount <= 1) {
            return;
        }

        int offsetTotal, leftCircle, rightCircle;

        // The right dot is clamped to the last, so on the last page offsetTotal is 0 and the
        // indicator rests there.
        leftCircle = Math.min(circleCount - 1, position);
        rightCircle = Math.min(circleCount - 1, position + 1);

        offsetTotal = rightCircle - leftCircle;
        int singleGap = normalWidth + normalStrokeWidth * 2 + circleSpacing;
        // Starts where setCurrentPosition puts the indicator on the left dot and travels one whole
        // gap. Example with gap 18 px, no padding, stroke 1 and equal widths: position 1 at offset
        // 0.5 (linear) gives 1 + 18 + 18*0.5 = 28 px.
        int offset = getPaddingLeft() + (indicatorWidth - normalWidth) / 2 + normalStrokeWidth;
        indicatorX = offset - (indicatorWidth - normalWidth) / 2f + singleGap * leftCircle
                + offsetTotal * singleGap * startInterpolator.getInterpolation(positionOffset);
        invalidate();
    }

    /**
     * Measured width depends on circleCount and the sizes, while their setters only store values,
     * so a new layout pass is needed for changes to show.
     */
    public void requestRelayout() {
        requestLayout();
    }

    public void release() {
    }

    public OnCircleClickListener getCircleClickListener() {
        return circleClickListener;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public int getCircleHeight() {
        return circleHeight;
    }

    public int getCircleSpacing() {
        return circleSpacing;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public float getIndicatorCorners() {
        return indicatorCorners;
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    public float getNormalCorners() {
        return normalCorners;
    }

    public int getNormalFillColor() {
        return normalFillColor;
    }

    public int getNormalStrokeColor() {
        return normalStrokeColor;
    }

    public int getNormalStrokeWidth() {
        return normalStrokeWidth;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public Interpolator getStartInterpolator() {
        return startInterpolator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawNormalCircles(canvas);
        drawIndicator(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int nearestIndex = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true here only when touchable is what keeps the rest of the gesture,
                // including ACTION_UP, coming to this view.
                if (touchable) {
                    downX = x;
                    downY = y;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (circleClickListener != null && Math.abs(x - downX) <= touchSlop
                        && Math.abs(y - downY) <= touchSlop) {
                    // Only horizontal distance counts; with no dots nearestIndex stays 0.
                    float minDistant = Float.MAX_VALUE;
                    for (int i = 0; i < circleCount; ++i) {
                        // Dot i's centre, as drawCircleRow places it.
                        float centerX = getPaddingLeft() + (indicatorWidth - normalWidth) / 2 + normalStrokeWidth
                                + i * (normalWidth + normalStrokeWidth * 2 + circleSpacing)
                                + normalWidth / 2;
                        float distant = Math.abs(centerX - x);
                        if (distant < minDistant) {
                            minDistant = distant;
                            nearestIndex = i;
                        }
                    }
                    circleClickListener.onCircleClicked(nearestIndex);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        // Setting a listener also turns touch handling on; passing null later leaves it on.
        if (!touchable) {
            touchable = true;
        }
        this.circleClickListener = circleClickListener;
    }

    public void setCircleCount(int circleCount) {
        // Only stores the count; the width and drawing pick it up on the next layout and draw.
        this.circleCount = circleCount;
    }

    public void setCircleHeight(int circleHeight) {
        this.circleHeight = circleHeight;
    }

    public void setCircleSpacing(int circleSpacing) {
        this.circleSpacing = circleSpacing;
        invalidate();
    }

    public void setFollowTouch(boolean followTouch) {
        this.followTouch = followTouch;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorCorners(float indicatorCorners) {
        this.indicatorCorners = indicatorCorners;
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setNormalCorners(float normalCorners) {
        this.normalCorners = normalCorners;
    }

    public void setNormalFillColor(int normalFillColor) {
        this.normalFillColor = normalFillColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
    }

    public void setNormalStrokeWidth(int normalStrokeWidth) {
        this.normalStrokeWidth = normalStrokeWidth;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        this.startInterpolator = startInterpolator;
        // A null interpolator is replaced by a linear one so onPageScrolled can always call it.
        if (this.startInterpolator == null) {
            this.startInterpolator = new LinearInterpolator();
        }
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public interface OnCircleClickListener {
        void onCircleClicked(int nearestIndex);
    }

}

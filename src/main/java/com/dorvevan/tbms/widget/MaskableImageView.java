/*
 * Once the mask is enabled, this ImageView wraps each drawable it is given and tints it with a
 * ColorStateList in SRC_ATOP mode. The tint then follows the view's drawable state over the
 * image's opaque pixels. setImageBitmap and setImageResource send their result through
 * setImageDrawable, which does the tinting, and drawableStateChanged forces a redraw on each state
 * change. setColorMaskEnable must be called before an image is set, because enabling it does not
 * retint the current drawable.
 */
package com.dorvevan.tbms.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dordenia.library.util.ResourceUtils;

/**
 * 带颜色遮罩效果的ImageView
 */
@SuppressLint("AppCompatCustomView")
public class MaskableImageView extends ImageView {

    private ColorStateList colorStateList = ResourceUtils.getDefaultPressedColor();
    private boolean colorMaskEnabled;

    public MaskableImageView(Context context) {
        super(context);
    }

    public MaskableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate(); // 状态变化时重绘
    }

    /**
     * 设置是否使用颜色遮罩效果
     */
    public void setColorMaskEnable(boolean maskEnable) {
        // Only images set after this call are affected.
        this.colorMaskEnabled = maskEnable;
    }

    /**
     * 设置遮罩色
     */
    public void setColorStateList(ColorStateList colorStateList) {
        // A null list is ignored and the previous one is kept. With the mask enabled, the current
        // drawable is retinted at once.
        if (null != colorStateList) {
            this.colorStateList = colorStateList;
            if (null != getDrawable() && colorMaskEnabled) {
                Drawable drawable = DrawableCompat.wrap(getDrawable());
                DrawableCompat.setTintList(drawable, colorStateList);
                DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // 必须调用增加mask效果
        if (colorMaskEnabled) {
            setImageDrawable(getDrawable());
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (null != drawable && colorMaskEnabled) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(drawable, colorStateList);
            DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // 必须调用增加mask效果
        if (colorMaskEnabled) {
            // setImageResource does not pass through this class's setImageDrawable, so the current
            // drawable is sent through it to be wrapped and tinted.
            setImageDrawable(getDrawable());
        }
    }

}

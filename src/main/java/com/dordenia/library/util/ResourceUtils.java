/*
 * Converts dp and sp to pixels, parses color strings with a fallback, exposes screen metrics from
 * DisplayInfo, and builds two-state color lists that change color while pressed.
 */
package com.dordenia.library.util;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.dordenia.library.base.DisplayInfo;

public class ResourceUtils {

    /**
     * 将dp转换为px
     *
     */
    public static int dpToPx(float dp) {
        // Rounds up, so density 1.5 and 3dp give 4.5, then 5 px, and any positive dp yields at
        // least 1 px.
        return (int)Math.ceil(getDensity() * dp);
    }

    /**
     * 将sp转换为px
     *
     */
    public static int spToPx(float sp) {
        // Scales by the system resources' scaledDensity, which follows the user's font size,
        // instead of the DisplayInfo density used by dpToPx.
        return (int)Math.ceil(getScaledDensity() * sp);
    }

    /**
     * 解析颜色值,返回生成的颜色,如果失败则返回默认颜色 <br>
     * String encoding to format: #AARRGGBB #RRGGBB <br>
     *
     * @param colorString   颜色字串
     * @param defaultColor  默认颜色
     * @return 生成的颜色,或defaultColor
     */
    public static int parseColorOr(String colorString, int defaultColor) {
        if(TextUtils.isEmpty(colorString)) {
            return defaultColor;
        }

        try {
            // Color.parseColor throws on malformed input such as "#12345", which falls back to
            // defaultColor.
            return Color.parseColor(colorString);
        }catch(Exception e) {
            return defaultColor;
        }
    }

    public static float getDensity() {
        return DisplayInfo.getDensity();
    }

    public static float getScaledDensity() {
        return Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenHeight() {
        return DisplayInfo.getScreenHeight();
    }

    public static int getScreenWidth() {
        return DisplayInfo.getScreenWidth();
    }

    public static ColorStateList getDefaultPressedColor() {
        // 0A:black ~4%
        return createColorStateList(Color.TRANSPARENT, Color.parseColor("#0A000000"));
    }

    public static ColorStateList createColorStateList(int normal, int pressed) {
        // colors[i] pairs with states[i]. The pressed set comes first because the first matching
        // set wins, and the empty set in states[1] matches every state, so it must stay last.
        int[] colors = new int[] { pressed, normal };
        int[][] states = new int[2][];
        states[0] = new int[] { android.R.attr.state_pressed };
        states[1] = new int[] {  };
        return new ColorStateList(states, colors);
    }
}

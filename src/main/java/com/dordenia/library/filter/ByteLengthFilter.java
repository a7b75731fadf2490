/*
 * Limits an Android text field to maxLength units, with characters above 0xff counting as two.
 * Each insertion is trimmed from its end until the resulting text fits.
 */
package com.dordenia.library.filter;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteLengthFilter implements InputFilter {

    private int maxLength;

    public ByteLengthFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    // Characters outside 0x00-0xff count as two, all others as one.
    private int byteLength(CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            return 0;
        }
        int length = cs.length();
        int wdLength = countWideChars(cs);
        return length - wdLength + wdLength * 2;
    }

    private static int countWideChars(CharSequence cs) {
        if (TextUtils.isEmpty(cs)) {
            return 0;
        }
        int wdLength = 0;
        String strRegex = ("[^\\x00-\\xff]");
        Pattern pattern = Pattern.compile(strRegex);
        Matcher m = pattern.matcher(cs);
        while (m.find())
            wdLength++;
        return wdLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (null == source || null == dest) {
            return ("");
        }
        // dl is the length the text keeps once the replaced span dest[dstart, dend) is removed.
        int dl = byteLength(dest) - byteLength(dest.subSequence(dstart, dend));
        // Shrink the inserted text until the whole content fits into maxLength. Nothing is left to
        // shrink when the source is empty, as in a deletion.
        int keep = end;
        // Example: maxLength 10, dest of four ASCII chars (dl 4), source of four wide chars (8). 8
        // + 4 = 12 exceeds 10, so keep drops by one; 6 + 4 = 10 fits, and three chars are
        // returned.
        while (keep > start && byteLength(source.subSequence(start, keep)) + dl > maxLength) {
            if (--keep == start) {
                return ("");
            }
        }
        if (keep == start) {
            return ("");
        } else if (keep >= end) {
            // Returning null tells the framework to accept the source unchanged.
            return null;
        } else {
            char preChar = source.charAt(keep - 1);
            // A cut just after a high surrogate would split a pair, so that char is dropped as
            // well.
            if (Character.isHighSurrogate(preChar)) {
                if (--keep == start) {
                    return ("");
                }
            }
        }
        return source.subSequence(start, keep);
    }
}

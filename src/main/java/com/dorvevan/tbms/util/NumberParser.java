/*
 * Parses an integer from text, falling back to a given value instead of throwing.
 */
package com.dorvevan.tbms.util;

public class NumberParser {

    /** The trimmed text as an int, or defaultValue when it is null, empty or not a number. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // Text such as "1.5", or a value beyond int range, throws here and returns the
            // default.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}

/*
 * Turns a Base64 body back into text: surrounding whitespace is trimmed, the bytes are decoded,
 * and the result is read as UTF-8.
 */
package com.dordenia.library.codec;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Undoes the news body's transfer encoding: Base64 of the UTF-8 text. A body that is not Base64
 * throws IllegalArgumentException; a null body gives null.
 */
public class ContentDecoder {
    public static String decode(String body) {
        if (body == null) {
            return null;
        }
        return new String(Base64.decode(body.trim(), Base64.DEFAULT), Charset.forName("UTF-8"));
    }
}

/*
 * Checks DiskCache through its static writeEntry and getString against the Robolectric
 * application: a written value comes back, an empty write leaves the stored value in place, and a
 * key with spaces or punctuation is neither stored nor read.
 */
package com.dordenia.library.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {

    @Test
    public void valueRoundTripsAndEmptyOrBadKeysAreIgnored() {
        Context context = RuntimeEnvironment.getApplication();
        DiskCache.writeEntry(context, "lru_key_test", "{\"ver\":\"3\",\"name\":\"太白\"}");
        // The value is read back with a trailing newline.
        assertEquals("{\"ver\":\"3\",\"name\":\"太白\"}\n", DiskCache.getString(context, "lru_key_test"));

        DiskCache.writeEntry(context, "lru_key_test", "");
        assertEquals("{\"ver\":\"3\",\"name\":\"太白\"}\n", DiskCache.getString(context, "lru_key_test"));

        DiskCache.writeEntry(context, "Bad Key!", "x");
        assertNull(DiskCache.getString(context, "Bad Key!"));
        assertNull(DiskCache.getString(context, "lru_key_missing"));
    }
}

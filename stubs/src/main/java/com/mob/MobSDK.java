/* Stand-in for the Mob share SDK's entry point, which no registry serves: logs what it is given. */
package com.mob;

import android.content.Context;
import android.util.Log;

public class MobSDK {
    /**
     * Only logs appKey; context and appSecret are ignored, unlike the real SDK, which initializes
     * with them.
     */
    public static void init(Context context, String appKey, String appSecret) {
        Log.i("MobSDK", "init " + appKey);
    }
}

/*
 * Fills DisplayInfo with the application's screen metrics at startup.
 */
package com.dordenia.library.base;

import android.app.Application;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayInfo.init(this);
    }
}

/*
 * Application entry point: onCreate runs the framework's setup first and then initSdks. initSdks
 * starts the analytics helper with debug off, initializes sharing, installs the HttpConfig client
 * into OkGo and refreshes table info, in that order.
 */
package com.dorvevan.tbms.application;

import com.lzy.okgo.OkGo;

import com.dorvevan.tbms.database.TableInfoDao;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dordenia.library.base.BaseApplication;
import com.dordenia.share.ShareHelper;

import okhttp3.OkHttpClient;

public class TaibaiApplication extends BaseApplication {

    private void initSdks() {
        StatisticsHelper.init(this);
        StatisticsHelper.setDebugMode(false);

        ShareHelper.initSdk(this, 1);

        // OkGo's default client is replaced by this one, so OkGo requests get HttpConfig's
        // timeouts, memory-only cookies and the optional tbms.server redirect.
        OkHttpClient client = HttpConfig.createHttpClient();
        OkGo.getInstance().init(this)
                .setOkHttpClient(client);

        TableInfoDao.refreshTables(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}

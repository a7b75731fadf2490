/*
 * Shows the app's about page: the installed version name, whether a newer version exists, a
 * contact line, and entries for feedback and an update check. onCreate builds the AppUpdater and
 * reads its update flag, binds views and click handlers, draws the version state, and then listens
 * on the local broadcast manager. When an update-state broadcast arrives, the receiver stores the
 * new flag and redraws, so the page follows update checks started here or elsewhere. The receiver
 * is removed in onDestroy.
 */
package com.dorvevan.tbms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.update.AppUpdater;
import com.dorvevan.tbms.util.DateUtils;
import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.util.SystemUtils;

import java.util.Locale;

public class AboutUsActivity extends TaibaiBaseActivity {

    private AppUpdater updateChecker;

    private View newVersionTag;
    private View alreadyNewVersionTag;
    private TextView versionInfoView;
    private TextView qqContactView;

    /**
     * Seeded from AppUpdater in initUpdateChecker and later overwritten by the update-state
     * broadcast; refreshVersionViews reads it to choose which tag to show.
     */
    private boolean hasNewVersion;


    public static void launch(Context context) {
        DateUtils.startActivity(context, AboutUsActivity.class);
    }

    private void initUpdateChecker() {
        updateChecker = new AppUpdater(this);
        hasNewVersion = updateChecker.hasNewVersion();
        // The manager is created here, not where it is declared, so registerUpdateReceiver and
        // unregisterUpdateReceiver depend on this method having run first.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    private void initViews() {
        newVersionTag = findViewById(R.id.about_new_version_tag);
        alreadyNewVersionTag = findViewById(R.id.about_already_new_version_tag);
        versionInfoView = findViewById(R.id.about_version_info);
        qqContactView = findViewById(R.id.about_qq_contact_info);

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });

        findViewById(R.id.about_new_version_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of this check reaches the page only through the update-state
                // broadcast handled by updateReceiver.
                updateChecker.checkForUpdate(true);
            }
        });

        findViewById(R.id.about_qq_contact_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the network is down or the checked app is not installed: it
                // copies a fixed string to the clipboard and shows a toast. In any other case the
                // click does nothing here.
                if (!SystemUtils.isNetworkAvailable(AboutUsActivity.this) || !DateUtils.isAppInstalled(AboutUsActivity.this, "")) {
                    SystemUtils.copyToClipboard(AboutUsActivity.this, "");
                    showToast(getString(R.string.feedback_clipboard_text));
                }
            }
        });

        findViewById(R.id.about_feedback_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackActivity.launch(AboutUsActivity.this);
            }
        });
    }

    private void refreshVersionViews() {
        versionInfoView.setText(String.format(Locale.getDefault(), getString(R.string.about_version_info_string), AppInfoUtils.getVersionName(this)));
        String qqNumber = getString(R.string.about_contact_qq_number);
        SpannableStringBuilder builder = new SpannableStringBuilder(qqNumber);
        int index = builder.length();
        builder.append("");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.taibai_main_color));
        builder.setSpan(span, index, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qqContactView.setText(builder);

        // The two tags are set as opposites, so exactly one of them is visible for the current
        // flag.
        newVersionTag.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
        alreadyNewVersionTag.setVisibility(hasNewVersion ? View.GONE : View.VISIBLE);
    }

    /* 版本检测相关 */
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }

            if (intent.getAction().equals("broadcast_app_has_update_state_changed")) {
                // A missing extra reads as false, which shows the up-to-date tag.
                hasNewVersion = intent.getBooleanExtra("hasNewVersion", false);
                refreshVersionViews();
            }
        }
    };

    protected void registerUpdateReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            //注册广播
            filter.addAction("broadcast_app_has_update_state_changed");
            // Any failure, including a null manager if initUpdateChecker has not run, is caught
            // and printed so onCreate still finishes.
            broadcastManager.registerReceiver(updateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unregisterUpdateReceiver() {
        try {
            broadcastManager.unregisterReceiver(updateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Lifecycle */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));

        // initUpdateChecker must run before registerUpdateReceiver, which uses the manager it
        // creates. initViews must run before refreshVersionViews, which writes into the views it
        // finds.
        initUpdateChecker();
        initViews();
        refreshVersionViews();
        registerUpdateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterUpdateReceiver();
    }
}

/*
 * Base activity that reports each resume and pause to StatisticsHelper after the framework's own
 * handling, and swaps in a custom transition whenever an activity finishes.
 */
package com.dorvevan.tbms.application;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dordenia.library.base.BaseActivity;

public class TaibaiBaseActivity extends BaseActivity {

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so this animation pair replaces the default exit transition.
        overridePendingTransition(R.anim.anim_activity_open_enter, R.anim.anim_activity_close_exit);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsHelper.trackPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsHelper.trackResume(this);
    }
}

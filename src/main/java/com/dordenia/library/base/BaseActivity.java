/*
 * Gives every screen one handler on the main looper. It routes messages to the overridable
 * handleMessage and runs posted tasks. Background tasks go to the shared thread pool, and toasts
 * from any thread go through one reused Toast. initStatusBar must run before fitStatusBar, which
 * does nothing until the flag it sets is true. Destroying the screen drops everything still queued
 * on the handler.
 */
package com.dordenia.library.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dordenia.library.util.ThreadPoolManager;

/**
 * Base of every screen: one main-looper handler for messages and delayed work, background work on
 * the shared thread pool, short toasts, and a status bar that the title bar draws under.
 */
public class BaseActivity extends Activity {
    /**
     * Bound to the main looper, not the creating thread, so messages and posts run on the UI
     * thread wherever they are sent from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
        }
    };
    private Toast toast;
    private boolean statusBarTranslucent;

    /**
     * Called on the main thread for every message sent through the methods below; does nothing
     * unless a screen overrides it.
     */
    protected void handleMessage(Message msg) {
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public void runInBackground(Runnable task) {
        ThreadPoolManager.getInstance().execute(task);
    }

    /** Always posts, even from the main thread. */
    public void runOnMainThread(Runnable task) {
        handler.post(task);
    }

    public void runOnMainThreadDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }

    public void showToast(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Off the main thread the call reposts itself, so the Toast is only created and changed on
        // the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
            return;
        }
        // One Toast is reused, so a new text replaces the one on screen instead of queuing behind
        // it.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /** Makes the status bar transparent so the title bar is drawn under it. */
    public void initStatusBar() {
        Window window = getWindow();
        // The translucent flag is cleared and the bar-background flag added so that the
        // transparent colour set next takes effect; the layout flags then let content extend under
        // the bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        statusBarTranslucent = true;
    }

    /** Moves the view's content below the status bar once initStatusBar has run. */
    public void fitStatusBar(View view) {
        if (view == null || !statusBarTranslucent) {
            return;
        }
        // The height comes from the system dimension; when it cannot be found, 0 is used and the
        // view is left as it was.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a fixed positive height grows, so the content keeps its room: 144px with a 72px bar
        // becomes 216px with 72px more top padding. Match-parent and wrap-content heights are
        // negative and stay as they are. Each call adds the height again, so call it once per
        // view.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending message and posted task, so none run after the screen
        // is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

/*
 * Wraps an Android Dialog with a title, a message and two buttons, set up through chainable
 * setters. The constructor inflates a large or small layout, looks up its views and fills in
 * default texts. The setters only store values in fields. The inner Dialog's onCreate runs when
 * the dialog is first shown; it copies those fields into the views, sizes the window and routes
 * both buttons to this object's onClick. Setters must therefore be called before the first show()
 * to take effect, and show() only proceeds when the context is a live Activity.
 */
package com.dorvevan.tbms.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dordenia.library.util.ResourceUtils;

/**
 * 自定义弹框
 */
public class CommonDialog implements View.OnClickListener{

    /**
     * Callback used for the button clicks and for dismissal; it receives this wrapper so the
     * handler can reach it.
     */
    public interface ButtonClickListener {
        void onButtonClick(CommonDialog dialog);
    }

    private Context context;
    private Dialog dialog;
    private View contentView;
    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView contentTextView;

    private ButtonClickListener positiveListener;
    private ButtonClickListener negativeListener;
    private ButtonClickListener dismissListener;

    private CharSequence title;
    private CharSequence message;
    private CharSequence confirmText;
    private CharSequence cancelText;
    /**
     * Controls both touch-outside cancelling and whether onKeyDown swallows the back key.
     */
    private boolean cancelable;

    /**
     * Screen width in pixels and a 30dp side margin; onCreate combines the two to size the window.
     */
    private int width;
    private int padding;

    public CommonDialog(Context context) {
        this(context, true);
    }

    /**
     * isBig picks the larger layout. Both layouts need the four view ids looked up below, because
     * the views are used without null checks.
     */
    public CommonDialog(Context context, boolean isBig) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
                setContentView(contentView);

                if (getWindow() != null) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // The window is the screen width minus the margin on both sides; for example,
                    // a 1080px screen with a 90px margin gives 900px.
                    lp.width = width - padding * 2;
                    getWindow().setAttributes(lp);
                }

                titleView.setText(title);
                contentTextView.setText(message);
                confirmView.setText(confirmText);
                cancelView.setText(cancelText);

                confirmView.setOnClickListener(CommonDialog.this);
                cancelView.setOnClickListener(CommonDialog.this);
                setCanceledOnTouchOutside(cancelable);

                // Fires on every dismissal, including both button paths in onClick, since cancel()
                // also dismisses the dialog.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onButtonClick(CommonDialog.this);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // When cancelable is false the back key is consumed here, so the dialog stays
                // open; every other key takes the default path.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!cancelable) {
                        return true;
                    } else {
                        return super.onKeyDown(keyCode, event);
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        };

        final int id = isBig ? R.layout.dialog_common : R.layout.dialog_small;
        contentView = LayoutInflater.from(context).inflate(id, null);

        titleView = contentView.findViewById(R.id.popup_title_text);
        confirmView = contentView.findViewById(R.id.popup_button_confirm);
        cancelView = contentView.findViewById(R.id.popup_button_cancel);
        contentTextView = contentView.findViewById(R.id.popup_content_message_content);

        title = context.getString(R.string.dialog_kindly_reminder);
        confirmText = context.getString(R.string.calendar_confirm);
        cancelText = context.getString(R.string.calendar_cancel);
        cancelable = true;

        width = ResourceUtils.getScreenWidth();
        padding = ResourceUtils.dpToPx(30.0F);
    }

    /**
     * Returns false for a null activity, a finishing one or, from API 17, a destroyed one, so
     * show() skips it.
     */
    private boolean isActivityAlive(Activity activity){
        if (activity == null) {
            return false;
        }
        // isDestroyed() 从 API 17 起可用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                return false;
            }
        } else {
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null or empty text is ignored and the earlier value is kept; the message starts as null,
     * which leaves the message view empty.
     */
    public CommonDialog setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    public CommonDialog setPositiveListener(ButtonClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public CommonDialog setConfirmText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            confirmText = text;
        }
        return this;
    }

    /**
     * Does nothing unless the context is an Activity that is neither finishing nor destroyed. Any
     * exception from showing is printed rather than thrown.
     */
    public void show() {
        try {
            if (null != context && context instanceof Activity && isActivityAlive((Activity) context)) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the positive listener runs, so the listener always runs
        // against a closed dialog.
        if (v.getId() == R.id.popup_button_confirm) {
            dismiss();

            if (positiveListener == null) {
                return;
            }
            positiveListener.onButtonClick(CommonDialog.this);
        }  else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() closes the dialog through the cancel path, which also dismisses it and so
            // triggers the dismiss callback.
            dialog.cancel();
            if (negativeListener == null) {
                return;
            }
            negativeListener.onButtonClick(CommonDialog.this);
        }
    }
}

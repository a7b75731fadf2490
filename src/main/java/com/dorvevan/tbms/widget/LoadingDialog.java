/*
 * Wraps an Android Dialog showing a loading layout with an optional message; the setters store
 * values that onCreate applies on the first show. cancelable keeps Java's default false unless
 * setCancelable is called, so by default neither the back key nor an outside touch closes it.
 */
package com.dorvevan.tbms.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvevan.tbms.R;

public class LoadingDialog {

    private Dialog dialog;
    private View view;

    private TextView messageView;

    private String message;
    private boolean cancelable;
    public LoadingDialog(Context context) {
        dialog = new Dialog(context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);

                // Only a non-empty message replaces the layout's own text.
                if (!TextUtils.isEmpty(message)) {
                    messageView.setText(message);
                }
                setCanceledOnTouchOutside(cancelable);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Consumes the back key while the dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        messageView = view.findViewById(R.id.loading_text_view);
    }

    /**
     * Empty or null messages are ignored and any earlier one is kept.
     */
    public LoadingDialog setMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
        return this;
    }

    public LoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Exceptions from Dialog.dismiss are printed and swallowed.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

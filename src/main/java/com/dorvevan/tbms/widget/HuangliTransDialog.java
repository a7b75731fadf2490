/*
 * Wraps an Android Dialog that shows a title, an original text and an interpretive text in a
 * layout inflated once in the constructor. Callers chain the setters and then call show. The
 * dialog's onCreate runs on the first show; it copies the stored fields into the views, sizes the
 * window and wires the close button, so values set after that first show are not displayed.
 * dismiss closes the dialog and swallows any exception.
 */
package com.dorvevan.tbms.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dordenia.library.util.ResourceUtils;

public class HuangliTransDialog implements View.OnClickListener {

    /**
     * The platform dialog; its anonymous subclass reads this wrapper's fields lazily in onCreate,
     * not at construction.
     */
    private Dialog dialog;
    private View view;

    private TextView titleView;
    private TextView originalView;
    private TextView interpretiveView;
    private TextView closeView;

    /**
     * Texts held until onCreate copies them into the views; each setter leaves its field unchanged
     * on empty or null input.
     */
    private CharSequence title;
    private CharSequence original;
    private CharSequence interpretive;
    /**
     * Set to true in the constructor; when false, onKeyDown swallows the back key and outside
     * touches do not close the dialog.
     */
    private boolean cancelable;
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Screen width and a 25dp margin in pixels, both read once in the constructor; onCreate uses
     * the width minus the margin on each side.
     */
    private int width;
    private int padding;

    public HuangliTransDialog(Context context) {
        dialog = new Dialog(context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);
                WindowManager.LayoutParams params = getWindow().getAttributes();
                // Example: a 1080px screen at density 3 gives padding 75px and a window 1080 - 150
                // = 930px wide.
                params.width = width - padding * 2;
                getWindow().setAttributes(params);

                titleView.setText(title);
                originalView.setText(original);
                interpretiveView.setText(interpretive);

                setCanceledOnTouchOutside(cancelable);
                // Forwards the platform dismiss to the caller's listener, if one is set.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }

                    }
                });

                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes through the wrapper's dismiss, which swallows any exception from
                        // the platform call.
                        HuangliTransDialog.this.dismiss();
                        if (dismissListener != null) {
                            dismissListener.onDismiss(dialog);
                        }
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so a non-cancelable dialog stays open;
                // other keys get the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // Inflated with no parent; onCreate later sets it as the content view, and the view fields
        // below point into it.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_huangli_trans,null);
        titleView = view.findViewById(R.id.huangli_trans_title);
        originalView = view.findViewById(R.id.huangli_trans_original);
        interpretiveView = view.findViewById(R.id.huangli_trans_interpretive);
        closeView = view.findViewById(R.id.huangli_trans_close);

        cancelable = true;

        width = ResourceUtils.getScreenWidth();
        padding = ResourceUtils.dpToPx(25.0F);
    }

    /**
     * Empty or null titles are ignored and any earlier value is kept; returns this for chaining.
     */
    public HuangliTransDialog setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        return this;
    }

    public HuangliTransDialog setOriginal(CharSequence original) {
        if (!TextUtils.isEmpty(original)) {
            this.original = original;
        }
        return this;
    }

    public HuangliTransDialog setInterpretive(CharSequence interpretive) {
        if (!TextUtils.isEmpty(interpretive)) {
            this.interpretive = interpretive;
        }
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * Any exception from Dialog.dismiss is printed and not rethrown.
     */
    public void dismiss() {
        try {
            dialog.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses only when the clicked view has the close view's id; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.huangli_trans_close) {
            dismiss();
        }
    }
}

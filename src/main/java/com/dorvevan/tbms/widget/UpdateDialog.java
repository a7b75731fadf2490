/*
 * Shows an update prompt with a header, a version title, the update log and a checkbox, and
 * reports the checkbox state to listeners. The constructor inflates the layout, caches the views
 * and sets default texts. setVersionInfo replaces them with wording for a version that is either
 * already downloaded or only found. The Dialog's onCreate, run on the first show, copies the texts
 * into the views and sizes the window to the screen width minus a margin on each side. Confirm and
 * cancel each pass the checkbox state to their own listener, and the dismiss listener receives it
 * whenever the dialog closes.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.update.UpdateInfo;
import com.dordenia.library.util.ResourceUtils;

import java.text.DecimalFormat;

public class UpdateDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public interface UpdateResultListener {
        void onResult(UpdateDialog dialog, boolean cancelRemind);
    }

    private int margin;
    private int screenWidth;
    private Dialog dialog;
    private View contentView;

    private TextView headerView;
    private TextView titleView;
    private TextView messageView;
    private TextView confirmButton;
    private TextView cancelButton;
    private CheckBox checkBox;

    /**
     * Mirrors the checkbox, updated by onCheckedChanged, and is passed unchanged to every
     * listener.
     */
    private boolean checked; // check box state

    private Context context;
    private boolean cancelable;
    private CharSequence headerText;
    private CharSequence titleValue;
    private CharSequence messageValue;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private UpdateInfo versionInfo;

    private UpdateResultListener dismissListener;
    private UpdateResultListener confirmListener;
    private UpdateResultListener cancelListener;

    public UpdateDialog(Context context) {
        this.context = context;

        // The texts are read only in onCreate, so setVersionInfo must be called before the first
        // show to change them.
        this.dialog = new Dialog(context, R.style.PopupDialogNormal) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);

                // 设置了window的属性，才能修改弹窗尺寸
                Window win = getWindow();
                if (win != null) {
                    WindowManager.LayoutParams params = win.getAttributes();
                    // With margin m pixels the width is screenWidth - 2m; for example a 1080-pixel
                    // screen and a 90-pixel margin give 900 pixels.
                    params.width = screenWidth - margin * 2;
                    getWindow().setAttributes(params);
                }

                headerView.setText(headerText);
                titleView.setText(titleValue);
                messageView.setText(messageValue);
                confirmButton.setText(confirmText);
                cancelButton.setText(cancelText);

                confirmButton.setOnClickListener(UpdateDialog.this);
                cancelButton.setOnClickListener(UpdateDialog.this);
                setCanceledOnTouchOutside(cancelable);
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onResult(UpdateDialog.this, checked);
                        }
                    }
                });

                checkBox.setOnCheckedChangeListener(UpdateDialog.this);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // The back key is swallowed when the dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        headerView = contentView.findViewById(R.id.popup_title_text);
        confirmButton = contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = contentView.findViewById(R.id.popup_button_cancel);
        messageView = contentView.findViewById(R.id.popup_content_message_content);
        titleView = contentView.findViewById(R.id.popup_content_title_content);
        checkBox = contentView.findViewById(R.id.popup_content_check_box);

        // These defaults are used unless setVersionInfo supplies a non-null UpdateInfo.
        headerText = context.getString(R.string.dialog_kindly_reminder);
        confirmText = context.getString(R.string.calendar_confirm);
        cancelText = context.getString(R.string.calendar_cancel);

        cancelable = true;

        screenWidth = ResourceUtils.getScreenWidth();
        margin = ResourceUtils.dpToPx(30.0F);
    }

    /**
     * A null versionInfo leaves all texts as they were; otherwise download chooses between the
     * already-downloaded wording and the new-version wording.
     */
    private void updateTexts(boolean download) {
        if (versionInfo == null) {
            return;
        }
        if (download) {
            headerText = context.getString(R.string.update_new_version_has_download);
            titleValue = context.getString(R.string.update_format_new_version_has_download, versionInfo.getUserVersion());
        } else {
            headerText = context.getString(R.string.update_find_new_version);
            titleValue = context.getString(R.string.update_format_find_new_version, versionInfo.getUserVersion());

            String fileSize = versionInfo.getFileSize();
            if (!TextUtils.isEmpty(fileSize)) {
                try {
                    // fileSize is parsed as a whole number of bytes; a value that is not an
                    // integer throws, the exception is printed and the title keeps no size.
                    int size = Integer.parseInt(fileSize);
                    DecimalFormat format = new DecimalFormat("#.#");
                    // Converts bytes to megabytes, and "#.#" keeps at most one decimal: 1572864
                    // gives 1.5 and "1.5M", while 5242880 gives 5.0, formatted as "5M".
                    double sizeValue = (double) size / 1024 / 1024;
                    String formatSize = format.format(sizeValue) + "M";
                    titleValue += "    " + context.getString(R.string.update_format_new_version_size, formatSize);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
        // The update log and the later button text are set for both cases.
        messageValue = versionInfo.getUpdateLog();
        cancelText = context.getString(R.string.update_latter);
        if (download) {
            confirmText = context.getString(R.string.update_install_right_now);
        } else {
            confirmText = context.getString(R.string.update_upgrade_right_now);
        }
    }

    /**
     * Stores the info and rebuilds the texts immediately, returning this for chaining.
     */
    public UpdateDialog setVersionInfo(UpdateInfo versionInfo, boolean isDownloaded) {
        this.versionInfo = versionInfo;
        updateTexts(isDownloaded);
        return this;
    }

    public UpdateDialog setOnConfirmListener(UpdateResultListener listener) {
        confirmListener = listener;
        return this;
    }

    /**
     * Closing the dialog this way also triggers the dismiss listener.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public UpdateDialog setOnCancelListener(UpdateResultListener listener) {
        cancelListener = listener;
        return this;
    }

    public void show() {
        try {
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        checked = isChecked;
    }

    /**
     * The dismiss and confirm or cancel listeners all receive the same checked value, as it stays
     * unchanged while the dialog closes.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            dialog.dismiss();

            // 确认
            if (confirmListener == null) {
                return;
            }
            confirmListener.onResult(this, checked);
        } else if (v.getId() == R.id.popup_button_cancel) {
            dialog.cancel();
            if (cancelListener == null) {
                return;
            }
            cancelListener.onResult(this, checked);
        }
    }

}

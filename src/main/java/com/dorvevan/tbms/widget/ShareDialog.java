/*
 * Bottom-anchored dialog that offers four share targets plus cancel and reports the choice through
 * a ShareDialogListener. Views are inflated and looked up in the constructor. onCreate runs on the
 * first show; it pins the window to the bottom at full screen width, sets the optional title and
 * registers this object as the click handler for all five views. A tap on a target dismisses the
 * dialog and passes the matching SharePlatform to onShare, while cancel calls Dialog.cancel and
 * onCancel.
 */
package com.dorvevan.tbms.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dordenia.library.util.ResourceUtils;
import com.dordenia.share.SharePlatform;

public class ShareDialog implements View.OnClickListener{

    private Dialog dialog;
    private View view;

    private TextView titleView;
    private View wechatView;
    private View momentsView;
    private View qqView;
    private View qzoneView;
    private TextView cancelView;

    private CharSequence title;
    /**
     * Optional; every callback checks it for null, and it is read only when an event fires, so it
     * can be set or replaced at any time.
     */
    private ShareDialogListener listener;

    /**
     * Screen width read once in the constructor; onCreate gives the window exactly this width.
     */
    private int width;


    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    public ShareDialog(Context context) {
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);
                // A dialog's window can be null, so both window steps check for it.
                if(getWindow() != null){
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                Window window = getWindow();
                if(window != null) {
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = width;
                    window.setAttributes(params);
                }

                // An empty title leaves the layout's default text in place.
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                // All five views share this object's onClick, which tells them apart by id.
                wechatView.setOnClickListener(ShareDialog.this);
                momentsView.setOnClickListener(ShareDialog.this);
                qqView.setOnClickListener(ShareDialog.this);
                qzoneView.setOnClickListener(ShareDialog.this);
                cancelView.setOnClickListener(ShareDialog.this);
                // Outside touches always close this dialog; there is no non-cancelable mode.
                setCanceledOnTouchOutside(true);
                // Reports every dismiss to the listener's onDismiss, whether it comes from an
                // outside touch, the back key or the click handler.
                setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(listener!=null) {
                            listener.onDismiss(ShareDialog.this);
                        }
                    }
                });
            }

        };
        view = LayoutInflater.from(context).inflate(R.layout.common_share_dialog_layout, null);

        titleView = view.findViewById(R.id.share_dialog_title_view);
        wechatView = view.findViewById(R.id.share_dialog_share_wechat_view);
        momentsView = view.findViewById(R.id.share_dialog_share_wechatmoments_view);
        qqView = view.findViewById(R.id.share_dialog_share_qq_view);
        qzoneView = view.findViewById(R.id.share_dialog_share_qzone_view);
        cancelView = view.findViewById(R.id.share_dialog_cancel_view);
        width = ResourceUtils.getScreenWidth();
    }


    /**
     * Checks for a null dialog and prints any exception from show instead of throwing it.
     */
    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each share target dismisses first and then reports its platform; the dismiss also
        // reaches onDismiss through the listener set in onCreate.
        if (id == R.id.share_dialog_share_wechat_view) {
            dialog.dismiss();
            if(listener!=null) {
                listener.onShare(ShareDialog.this, SharePlatform.PLATFORM_WEIXIN);
            }
        } else if (id == R.id.share_dialog_share_wechatmoments_view) {
            dialog.dismiss();
            if(listener!=null) {
                listener.onShare(ShareDialog.this, SharePlatform.PLATFORM_MEMONT);
            }
        } else if (id == R.id.share_dialog_share_qq_view) {
            dialog.dismiss();
            if(listener!=null) {
                listener.onShare(ShareDialog.this, SharePlatform.PLATFORM_QQ);
            }
        } else if (id == R.id.share_dialog_share_qzone_view) {
            dialog.dismiss();
            if(listener!=null) {
                listener.onShare(ShareDialog.this, SharePlatform.PLATFORM_QZONE);
            }
        } else if (id == R.id.share_dialog_cancel_view) {
            // cancel rather than dismiss marks this path as a cancellation; the platform still
            // dismisses the dialog, so onDismiss fires as well as onCancel.
            dialog.cancel();
            if (listener != null) {
                listener.onCancel(ShareDialog.this);
            }
        }
    }

    /**
     * Callbacks for the three outcomes; a share or cancel tap is also followed by onDismiss, so
     * onDismiss alone does not mean the user cancelled.
     */
    public static interface ShareDialogListener{
        void onShare(ShareDialog dialog, SharePlatform platform);
        void onCancel(ShareDialog dialog);
        void onDismiss(ShareDialog dialog);
    }
}

/*
 * Bottom-anchored dialog with a single TinyNumberPicker wheel that lets the user pick one string
 * from an array and reports it through OnConfirmListener. The constructor wraps each string with
 * its array index in a NamedCount and repeats the list until it holds more than five entries.
 * setupDialog keeps that list, inflates the layout and builds the Dialog; its onCreate runs on the
 * first show, fills the wheel, applies the title and button texts and selects defaultIndex.
 * onValueChanged tracks the chosen entry's original index, and a confirm tap dismisses the dialog
 * and passes that entry's name on.
 */
package com.dorvevan.tbms.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.NamedCount;
import com.dordenia.library.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class WheelPickerDialog implements View.OnClickListener, TinyNumberPicker.OnValueChangedListener<NamedCount> {

    private Dialog dialog;
    private View view;

    private TextView titleView;
    private TextView confirmView;
    private TextView cancelView;

    private TinyNumberPicker<NamedCount> wheel;
    /**
     * Padded wheel entries; the first data.length of them are the input strings in their original
     * order, so an original index is also a valid position here.
     */
    private List<NamedCount> items = new ArrayList<>();
    private CharSequence title;
    private CharSequence confirmText;
    private CharSequence cancelText;

    private boolean cancelable;
    private OnDismissListener dismissListener;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    private int width;
    /**
     * Start position; it stays 0 unless a non-negative index is given, and onCreate resets it to 0
     * if it falls outside the padded list.
     */
    private int defaultIndex;
    /**
     * Holds the NamedCount index of the current entry, which is a position in the original array.
     */
    private int selectedIndex;// 内部保存滚轮选中的index

    /**
     * Starts at position 0, because -1 leaves defaultIndex unset.
     */
    public WheelPickerDialog(Context context, String[] data) {
        this(context, data, -1);
    }

    /**
     * Negative indexes are ignored; an index past the padded list is reset to 0 later in onCreate.
     */
    public WheelPickerDialog(Context context, String[] data, int index) {
        if (index >= 0) {
            defaultIndex = index;
        }
        ArrayList<NamedCount> ncsData = new ArrayList<>();
        if (data != null && data.length > 0) {
            for (int i = 0; i < data.length; i++) {
                ncsData.add(new NamedCount(data[i], i));
            }
            // Example: 2 strings grow to 2, then 4, then 6 entries and stop; 6 or more strings are
            // not repeated. A null or empty array leaves the list empty.
            while (ncsData.size() <= 5) {
                for (int i = 0; i < data.length; i++) {
                    ncsData.add(new NamedCount(data[i], i));
                }
            }
        }

        setupDialog(context,ncsData);
    }

    /**
     * The parameter items shadows the field; onCreate reads WheelPickerDialog.this.items, which is
     * assigned below after the Dialog is built.
     */
    public void setupDialog(Context context, ArrayList<NamedCount> items){
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);
                if(getWindow() != null){
                    getWindow().setGravity(Gravity.BOTTOM);
                }

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = width;
                getWindow().setAttributes(params);

                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmView.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelView.setText(cancelText);
                }

                confirmView.setOnClickListener(WheelPickerDialog.this);
                cancelView.setOnClickListener(WheelPickerDialog.this);

                setCanceledOnTouchOutside(cancelable);
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(WheelPickerDialog.this);
                        }

                    }
                });

                // The wheel range covers every padded position, from 0 to size - 1.
                wheel.setMaxValue(WheelPickerDialog.this.items.size()-1);
                wheel.setMinValue(0);
                wheel.setDisplayedValues(WheelPickerDialog.this.items);
                // 设置位置... 防止越界显示
                if (defaultIndex < 0 || defaultIndex >= WheelPickerDialog.this.items.size()) {
                    // Example: defaultIndex 7 with 6 entries falls back to 0.
                    defaultIndex = 0;
                }

                // Example: 2 strings padded to 6 with defaultIndex 4 show data[0]; selectedIndex
                // stays 4 until the wheel moves, and items.get(4) is also data[0].
                selectedIndex = defaultIndex;
                wheel.setValue(selectedIndex);
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Consumes the back key only while the dialog is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        // With no items the method returns before inflating, so view, the wheel and the other view
        // fields stay unset, though the Dialog itself is created.
        if(items == null || items.size() == 0){
            return;
        }
        this.items=items;
        view = LayoutInflater.from(context).inflate(R.layout.dialog_one_wheel_picker,null);

        titleView = view.findViewById(R.id.popup_title_text);
        confirmView = view.findViewById(R.id.popup_button_confirm);
        cancelView = view.findViewById(R.id.popup_button_cancel);
        wheel = (TinyNumberPicker<NamedCount>) view.findViewById(R.id.popup_content_wheel);

        // Registers this object so onValueChanged keeps selectedIndex in step with the wheel.
        wheel.setOnValueChangedListener(this);
        cancelable = true;
        width = ResourceUtils.getScreenWidth();

    }

    public WheelPickerDialog setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        return this;
    }

    public void show() {
        try {
            if (dialog != null)
                dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Negative indexes are ignored; it takes effect only if called before the first show, because
     * onCreate reads it once.
     */
    public void setDefaultIndex(int index) {
        if (index >= 0) {
            defaultIndex = index;
        }
    }

    /**
     * Stores the entry's original array index, not its wheel position. Example: with 2 strings
     * padded to 6, scrolling to position 3, which holds data[1], sets selectedIndex to 1, and
     * items.get(1) is also data[1].
     */
    @Override
    public void onValueChanged(TinyNumberPicker picker, NamedCount oldVal, NamedCount newVal) {
        if (newVal != null) {
            selectedIndex = newVal.getCount();
        }
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismisses, then hands the selected entry's string to the confirm listener if one is set.
        if (id == R.id.popup_button_confirm) {
            dialog.dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm(WheelPickerDialog.this, items.get(selectedIndex).getName());
            }
        } else if (id == R.id.popup_button_cancel) {
            // cancel also dismisses the dialog, so a set dismiss listener fires too.
            dialog.cancel();
            if (cancelListener != null) {
                cancelListener.onCancel(WheelPickerDialog.this);
            }
        }
    }


    public interface OnDismissListener {
        void onDismiss(WheelPickerDialog dialog);
    }

    public interface OnConfirmListener {
        void onConfirm(WheelPickerDialog dialog, String item);

    }

    public interface OnCancelListener {
        void onCancel(WheelPickerDialog dialog);
    }
}

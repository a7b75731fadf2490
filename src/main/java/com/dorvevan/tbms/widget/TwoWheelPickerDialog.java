/*
 * Shows a bottom-anchored, screen-wide dialog with two scrolling wheels and confirm/cancel
 * buttons, and on confirm reports the names of the two selected items. The constructor wraps each
 * string array into NamedCount items whose count is the array position. buildDialog then inflates
 * the layout, caches the views and fills the item lists. Wheel ranges, labels and default
 * selections are applied later in the Dialog's onCreate, which runs on the first show. The second
 * wheel shows either the full second array or, while the first wheel's value is 24, the third
 * array, and onValueChanged swaps between them. firstIndex and secondIndex track the selection and
 * index the lists on confirm.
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

public class TwoWheelPickerDialog implements View.OnClickListener, TinyNumberPicker.OnValueChangedListener<NamedCount> {

    public interface OnDismissListener {
        void onDismiss(TwoWheelPickerDialog dialog);
    }

    public interface OnCancelListener {
        void onCancel(TwoWheelPickerDialog dialog);
    }

    public interface OnConfirmListener {
        void onConfirm(TwoWheelPickerDialog dialog, String first, String second);
    }

    private int dialogWidth;
    private Dialog dialog;
    private CharSequence title;
    private TextView titleText;
    private TextView confirmButton;
    private TextView cancelButton;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private TinyNumberPicker<NamedCount> firstWheel;
    private TinyNumberPicker<NamedCount> secondWheel;
    private OnDismissListener dismissListener;
    private OnCancelListener cancelListener;
    private OnConfirmListener resultListener;
    /**
     * secondItems is the list currently shown by the second wheel; secondAllItems and
     * secondSubsetItems are the two fixed sources that refreshSecondWheel copies into it.
     */
    private List<NamedCount> firstItems = new ArrayList<>();
    private List<NamedCount> secondItems = new ArrayList<>();
    private List<NamedCount> secondAllItems = new ArrayList<>();
    private List<NamedCount> secondSubsetItems = new ArrayList<>();

    /**
     * Holds the count of the selected first-wheel item, which equals its list position because
     * counts are assigned from array indices.
     */
    private int firstIndex;
    private int firstDefault = 0;
    private int secondIndex;
    private int secondDefault = 0;

    private boolean cancelable;
    private View view;

    /**
     * A null array yields an empty list, and each item's count is its position, so {"a","b"}
     * becomes ("a",0) and ("b",1).
     */
    public TwoWheelPickerDialog(Context context, String[] arr1, String[] arr2, String[] arr3) {
        ArrayList<NamedCount> wheel1 = new ArrayList<>();
        if (arr1 != null) {
            for (int i = 0; i < arr1.length; i++) {
                wheel1.add(new NamedCount(arr1[i], i));
            }
        }
        ArrayList<NamedCount> wheel2 = new ArrayList<>();
        if (arr2 != null) {
            for (int j = 0; j < arr2.length; j++) {
                wheel2.add(new NamedCount(arr2[j], j));
            }
        }
        ArrayList<NamedCount> wheel3 = new ArrayList<>();
        if (arr3 != null) {
            for (int k = 0; k < arr3.length; k++) {
                wheel3.add(new NamedCount(arr3[k], k));
            }
        }
        // If both the first and second lists are empty, buildDialog creates the Dialog but returns
        // before inflating any views.
        buildDialog(context, wheel1, wheel2, wheel3);
    }

    /**
     * With select true the wheel loads the subset and selects its first item; with false it loads
     * the full set and selects its last item, so a 5-item full set leaves secondIndex at 4.
     */
    private void refreshSecondWheel(boolean select) {
        secondItems.clear();
        if (select){
            secondItems.addAll(secondSubsetItems);
            secondIndex = 0;
        }else{
            secondItems.addAll(secondAllItems);
            secondIndex = secondItems.size() -1;
        }
        // An empty chosen set gives a max value of -1.
        int maxValue = secondItems.size() -1;
        secondWheel.setMinValue(0);
        secondWheel.setMaxValue(maxValue);
        secondWheel.setDisplayedValues(secondItems);
        secondWheel.setValue(secondIndex);
        secondWheel.postInvalidate();
    }

    /**
     * A null or empty title is ignored, and the title is only read in onCreate, so this must be
     * called before the first show.
     */
    public TwoWheelPickerDialog setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        return this;
    }

    public void show() {
        // Any exception from showing the dialog is printed rather than thrown to the caller.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A negative argument keeps the previous default, which starts at 0; values are not
     * range-checked here and take effect only when onCreate runs.
     */
    public void setDefaultSelection(int firstIndex, int secondIndex) {
        if (firstIndex >= 0) {
            this.firstDefault = firstIndex;
        }
        if (secondIndex >= 0) {
            this.secondDefault = secondIndex;
        }
    }

    public void buildDialog(Context context, ArrayList<NamedCount> wheel1, ArrayList<NamedCount> wheel2, ArrayList<NamedCount> wheel3){
        // onCreate uses view, the wheels and the item lists, which are only assigned further down;
        // this works because onCreate runs later, on the first show.
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(view);
                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }

                // The width is set to dialogWidth, the screen width, so the bottom sheet spans the
                // screen.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = dialogWidth;
                getWindow().setAttributes(params);

                if (!TextUtils.isEmpty(title)) {
                    titleText.setText(title);
                }
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }

                confirmButton.setOnClickListener(TwoWheelPickerDialog.this);
                cancelButton.setOnClickListener(TwoWheelPickerDialog.this);
                setCanceledOnTouchOutside(cancelable);
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dismissListener != null) {
                            dismissListener.onDismiss(TwoWheelPickerDialog.this);
                        }
                    }
                });

                // Each wheel's range is 0 to size-1, matching list positions, so a wheel value can
                // be used directly as a list index.
                firstWheel.setMaxValue(firstItems.size()-1);
                firstWheel.setMinValue(0);
                firstWheel.setDisplayedValues(firstItems);
                secondWheel.setMaxValue(secondItems.size()-1);
                secondWheel.setMinValue(0);
                secondWheel.setDisplayedValues(secondItems);

                firstWheel.setValue(firstDefault);
                secondWheel.setValue(secondDefault);

                // Records the defaults as the current selection, so a confirm without scrolling
                // returns the default items.
                firstIndex = firstDefault;
                secondIndex = secondDefault;

                // Starting with first value 24 loads the subset into the second wheel and resets
                // secondIndex to 0, which overrides secondDefault.
                if (firstIndex == 24){
                    refreshSecondWheel(true);
                }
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

        // Only the first and second lists are checked; the third list may be empty either way.
        if ((wheel1 == null || wheel1.size() == 0)
                && (wheel2 == null || wheel2.size() == 0)) {
            return;
        }

        // The argument lists are copied into the fields, so later changes to the caller's lists do
        // not affect the wheels.
        firstItems.addAll(wheel1);
        secondItems.addAll(wheel2);
        secondAllItems.addAll(wheel2);
        secondSubsetItems.addAll(wheel3);

        view = LayoutInflater.from(context).inflate(R.layout.dialog_two_wheel_picker, null);

        titleText = view.findViewById(R.id.popup_title_text);
        confirmButton = view.findViewById(R.id.popup_button_confirm);
        cancelButton = view.findViewById(R.id.popup_button_cancel);
        firstWheel = view.findViewById(R.id.popup_content_wheel1);
        secondWheel = view.findViewById(R.id.popup_content_wheel2);
        firstWheel.setOnValueChangedListener(this);
        secondWheel.setOnValueChangedListener(this);

        cancelable = true;

        dialogWidth = ResourceUtils.getScreenWidth();
    }

    /**
     * The picker is matched by identity against the two wheels, and the new item's count is stored
     * as the selection index; a null new value is ignored and exceptions are printed.
     */
    @Override
    public void onValueChanged(TinyNumberPicker picker, NamedCount oldVal, NamedCount newVal) {
        if (newVal == null){
            return;
        }
        try {
            if (picker == firstWheel){
                // Moving onto or off value 24 swaps the second wheel's item set
                if ((newVal.getCount() == 24 && firstIndex != 24) || (firstIndex == 24 && newVal.getCount() != 24)) {
                    // Refreshes only when crossing value 24: 23 to 24 loads the subset and 24 to
                    // 25 restores the full set, while 24 to 24 or 3 to 5 leave the second wheel
                    // alone.
                    refreshSecondWheel(newVal.getCount() == 24);
                }
                // Must come after the crossing test, which reads the previous first-wheel value
                // from firstIndex.
                firstIndex = newVal.getCount();
            }else if (picker == secondWheel){
                secondIndex = newVal.getCount();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void setOnResultListener(OnConfirmListener listener) {
        this.resultListener = listener;
    }

    /**
     * Both buttons close the dialog first, so the dismiss listener also fires; the confirm and
     * cancel listeners run afterwards.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            dialog.dismiss();

            // 确定
            if (resultListener != null) {

                String first = firstItems.get(firstIndex).getName();
                // secondIndex indexes secondItems, which after a swap holds the subset rather than
                // the full second array.
                String second = secondItems.get(secondIndex).getName();
                resultListener.onConfirm(this, first, second);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            dialog.cancel();

            // 取消
            if (cancelListener != null) {
                cancelListener.onCancel(this);
            }
        }
    }
}

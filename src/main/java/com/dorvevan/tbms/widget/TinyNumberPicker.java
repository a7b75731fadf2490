/*
 * Wraps NumberPicker so that its integer values stand for positions in a list of NamedCount items,
 * where the index is the value minus the minimum. The constructor installs the only platform
 * listener, which turns the old and new values into items before calling the typed listener. Every
 * range change clears the displayed names first, so a shorter name array is never indexed against
 * a wider range, and then reapplies the remembered wrap flag.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.dorvevan.tbms.model.NamedCount;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over a list of named items; values are indexes into the list. Only the user's scrolls
 * and taps reach the listener, never the setters. Wrapping is kept across range changes.
 */
public class TinyNumberPicker<T extends NamedCount> extends NumberPicker {

    public interface OnValueChangedListener<T> {
        void onValueChanged(TinyNumberPicker picker, T oldVal, T newVal);
    }

    /**
     * Index 0 belongs to getMinValue(), not to value 0.
     */
    private List<T> items = new ArrayList<>();
    /**
     * Kept here so that each range change can apply it again after the platform has recomputed
     * wrapping.
     */
    private boolean wrap = true;
    private OnValueChangedListener<T> listener;

    public TinyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Blocks focus on the inner edit field, so the wheel can only be scrolled or tapped, never
        // typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // Goes through super because this class's own setOnValueChangedListener takes the typed
        // listener instead.
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onValueChanged(TinyNumberPicker.this, itemAt(oldVal), itemAt(newVal));
                }
            }
        });
    }

    private T itemAt(int value) {
        // Returns null outside the list; for example, with min 1 and value 0 the index is -1.
        int index = value - getMinValue();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    @Override
    public void setMinValue(int minValue) {
        super.setDisplayedValues(null);
        // Negative bounds are clamped to 0.
        super.setMinValue(Math.max(minValue, 0));
        super.setWrapSelectorWheel(wrap);
    }

    @Override
    public void setMaxValue(int maxValue) {
        super.setDisplayedValues(null);
        super.setMaxValue(Math.max(maxValue, 0));
        super.setWrapSelectorWheel(wrap);
    }

    /** Shows the items' names; the range becomes the list's, and the value is kept inside it. */
    public void setDisplayedValues(List<T> values) {
        // Copies the list, so later changes to the caller's list cannot shift the indexes.
        items = values == null ? new ArrayList<T>() : new ArrayList<>(values);
        super.setDisplayedValues(null);
        // The maximum is min + size - 1, so min 1 with 12 items gives 1 to 12; an empty list gives
        // max = min, one value with no item.
        super.setMaxValue(getMinValue() + Math.max(items.size() - 1, 0));
        if (!items.isEmpty()) {
            String[] names = new String[items.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = items.get(i).getName();
            }
            // Set only after the range, so the array length equals the range exactly.
            super.setDisplayedValues(names);
        }
        super.setWrapSelectorWheel(wrap);
    }

    /** Selects the item of that name, or else the first whose name starts with it. */
    public void setValue(String label) {
        int found = -1;
        // An exact match wins over any prefix match, and the loop stops at the first one.
        for (int i = 0; i < items.size() && found < 0; i++) {
            if (items.get(i).getName().equals(label)) {
                found = i;
            }
        }
        // The prefix pass is skipped for a null label, since startsWith(null) would throw; it
        // picks the earliest item whose name begins with the label.
        for (int i = 0; i < items.size() && found < 0 && label != null; i++) {
            if (items.get(i).getName().startsWith(label)) {
                found = i;
            }
        }
        // With no match the current value stays as it is.
        if (found >= 0) {
            setValue(getMinValue() + found);
        }
    }

    /**
     * Returns null while the list is empty.
     */
    public T getCurrentValue() {
        return itemAt(getValue());
    }

    @Override
    public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
        wrap = wrapSelectorWheel;
        super.setWrapSelectorWheel(wrapSelectorWheel);
    }

    public void setOnValueChangedListener(OnValueChangedListener<T> listener) {
        this.listener = listener;
    }
}

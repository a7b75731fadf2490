/*
 * Shows a bottom-anchored date picker dialog with year and month wheels, plus a day wheel in
 * YEAR_MONTH_DAY mode, switchable between solar and lunar calendars through a two-tab selector.
 * The fields year, month, day and leapMonth hold the selection in the active calendar. Solar
 * months are zero-based as in Calendar, while lunar months run 1 to 12 and leapMonth marks the
 * leap copy. Setters such as setDate, setCalendarType and setYearRange only rebuild the item
 * lists. The Dialog's onCreate, run on first show, binds the views, loads those lists into the
 * wheels and selects the current values. After that, wheel and tab callbacks update the fields and
 * rebuild dependent wheels, and confirm turns a lunar pick back into a Gregorian date for the
 * listener.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.utils.DateUtils;
import com.dorvevan.tbms.model.ExtendedNamedCount;
import com.dordenia.library.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarPickerDialog implements View.OnClickListener, TabSelectorView.OnTabSelectedListener,
        TinyNumberPicker.OnValueChangedListener<ExtendedNamedCount>{

    public enum CalendarType {
        LUNAR,
        SOLAR
    }

    public enum PickMode {
        YEAR_MONTH_DAY,
        YEAR_MONTH
    }


    /**
     * Current date captured once in the constructor, with a zero-based month; formatDayLabel
     * compares against it to mark today's entry.
     */
    private int todayYear, todayMonth, todayDay;
    private Dialog dialog;
    private PickMode pickMode;
    private CharSequence confirmText;
    private CharSequence cancelText;
    private View contentView;
    private TabSelectorView tabSelector;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView lunarInfoText;

    private OnDatePickedListener dateListener;
    private List<String> tabTitles = new ArrayList<>();
    private TinyNumberPicker<ExtendedNamedCount> yearPicker;
    private TinyNumberPicker<ExtendedNamedCount> monthPicker;
    private TinyNumberPicker<ExtendedNamedCount> dayPicker;

    /**
     * Selection in the active calendar: for SOLAR, month is 0-11 as in Calendar; for LUNAR, month
     * is 1-12 and leapMonth tells whether the leap copy of that month is chosen.
     */
    private int year, month, day;
    private CalendarType calendarType = CalendarType.SOLAR;
    private boolean leapMonth;
    private boolean cancelable, everyYearVisible;
    private CharSequence everyYearText;
    /**
     * Flipped by the every-year row and copied into PickedDate on confirm; onCreate draws the
     * switch icon from it.
     */
    private boolean everyYear = false;
    private int dialogWidth;
    private ImageView everyYearTag;

    /**
     * Wheel contents; each ExtendedNamedCount pairs a label with the count written back into year,
     * month or day when that entry is picked.
     */
    private List<ExtendedNamedCount> yearItems = new ArrayList<>();
    private List<ExtendedNamedCount> monthItems = new ArrayList<>();
    private List<ExtendedNamedCount> dayItems = new ArrayList<>();
    private TextView everyYearLabel;
    private View everyYearLayout;

    public CalendarPickerDialog(Context context, PickMode pickMode) {
        this.pickMode = pickMode;

        // The subclass defers all view binding to onCreate, so settings made before the first show
        // are applied there; the lists and fields it reads must already be filled, which the
        // constructor does with the default year range and today's date.
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }

                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = dialogWidth;
                getWindow().setAttributes(params);

                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }

                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }

                if (!TextUtils.isEmpty(everyYearText)) {
                    everyYearLabel.setText(everyYearText);
                }

                everyYearLayout.setVisibility(everyYearVisible ? View.VISIBLE : View.GONE);
                confirmButton.setOnClickListener(CalendarPickerDialog.this);
                cancelButton.setOnClickListener(CalendarPickerDialog.this);
                everyYearLayout.setOnClickListener(CalendarPickerDialog.this);
                // cancelable also decides whether onKeyDown below lets the back key close the
                // dialog.
                setCanceledOnTouchOutside(cancelable);
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (dateListener != null) {
                            dateListener.onDismiss(CalendarPickerDialog.this);
                        }
                    }
                });

                everyYearTag.setImageResource(everyYear ? R.drawable.event_icon_switch_selected : R.drawable.event_icon_switch_unselected);

                // Tab order follows tabTitles, so position 0 is solar and 1 is lunar.
                tabSelector.setTabArray(tabTitles);
                tabSelector.setOnTabSelectedListener(CalendarPickerDialog.this);
                tabSelector.setCurrentPosition(calendarType == CalendarType.LUNAR ? 1 : 0);

                // Each wheel works on indices 0..size-1 into its list, and the labels come from
                // the same list, so range and labels must be set together.
                yearPicker.setMaxValue(yearItems.size() - 1);
                yearPicker.setMinValue(0);
                yearPicker.setDisplayedValues(yearItems);

                monthPicker.setMaxValue(monthItems.size() - 1);
                monthPicker.setMinValue(0);
                monthPicker.setDisplayedValues(monthItems);

                dayPicker.setMaxValue(dayItems.size()-1);
                dayPicker.setMinValue(0);
                dayPicker.setDisplayedValues(dayItems);

                // Runs only after all three wheels have ranges and labels, so the formatted
                // current values can be matched against them.
                updatePickerValues();
                onPickerChanged();
            }

            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
                // Consuming the back key keeps a non-cancelable dialog open.
                if (keyCode == KeyEvent.KEYCODE_BACK && !cancelable) {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        // Calendar.MONTH is zero-based, the same convention as the solar month field.
        Calendar calendar = Calendar.getInstance();
        todayYear = calendar.get(Calendar.YEAR);
        todayMonth = calendar.get(Calendar.MONTH);
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_alert_time_picker, null);
        lunarInfoText = contentView.findViewById(R.id.popup_lunar_info_text);
        tabSelector = contentView.findViewById(R.id.popup_tab_selector);
        confirmButton = contentView.findViewById(R.id.popup_button_confirm);
        cancelButton = contentView.findViewById(R.id.popup_button_cancel);
        everyYearLayout = contentView.findViewById(R.id.popup_every_year);
        everyYearTag = contentView.findViewById(R.id.popup_every_year_tag);
        everyYearLabel = contentView.findViewById(R.id.popup_every_year_text);
        yearPicker = (TinyNumberPicker<ExtendedNamedCount>) contentView.findViewById(R.id.popup_content_wheel_year);
        monthPicker = (TinyNumberPicker<ExtendedNamedCount>) contentView.findViewById(R.id.popup_content_wheel_month);
        dayPicker = (TinyNumberPicker<ExtendedNamedCount>) contentView.findViewById(R.id.popup_content_wheel_day);
        // In YEAR_MONTH mode the day wheel is only hidden; its items are still built and day is
        // still tracked.
        dayPicker.setVisibility(pickMode == PickMode.YEAR_MONTH ? View.GONE : View.VISIBLE);

        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);

        // Added in this order so index 0 is solar and 1 is lunar, as onTabSelected and onCreate
        // assume.
        tabTitles.add(context.getString(R.string.calendar_solar));
        tabTitles.add(context.getString(R.string.calendar_lunar));

        cancelable = true;

        dialogWidth = ResourceUtils.getScreenWidth();
        // The default range gives 199 year entries; calendarType is still SOLAR here, so setDate
        // stores today without conversion.
        setYearRange(1901, 2099);
        setDate(todayYear, todayMonth, todayDay);
    }

    /**
     * Lunar labels by type code: 0 year, 1 month name with or without the leap form, 2 day of
     * month; any other code falls back to two digits. The year label equals formatSolarValue's, so
     * one yearItems list serves both calendars.
     */
    private static String formatValue(int value, int type, boolean isLeap) {
        if (type == 0) {
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (type == 1) {
            return LunarCalendar.getLunarMonthName(value, isLeap);
        } else if (type == 2) {
            return LunarCalendar.formatDayOfMonth(value);
        }
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * Solar labels by the same type codes; callers pass a 1-based month, so the month field 0
     * becomes label 01.
     */
    private static String formatSolarValue(int value, int type) {
        if (type == 0) {
            // year
            return String.format(Locale.getDefault(), "%04d年", value);
        } else if (type == 1) {
            // month
            return String.format(Locale.getDefault(), "%02d月", value);
        } else if (type == 2) {
            // day
            return String.format(Locale.getDefault(), "%02d日", value);
        }
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * Builds a solar day label: the two-digit day plus a fixed marker when the date equals the
     * captured today, otherwise plus the text DateUtils.formatDate gives for that date.
     */
    private String formatDayLabel(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (todayYear == year && todayMonth == month && todayDay == day) {
            return String.format(Locale.getDefault(), "%02d日 今天", day);
        }

        String lunarInfo = DateUtils.formatDate(calendar);
        return String.format(Locale.getDefault(), "%02d日 %s", day, lunarInfo);
    }

    /**
     * Rebuilds monthItems in place for the active calendar, based on the current year.
     */
    private void buildMonthItems() {
        if (monthItems == null) {
            monthItems = new ArrayList<>();
        }
        monthItems.clear();

        if (calendarType == CalendarType.LUNAR) {
            // When getLeapMonth matches one of 1-12, the leap entry goes right after its regular
            // month with extra 1, so a leap year has 13 entries; with leap month 4 the list reads
            // 1, 2, 3, 4, leap 4, 5, and index 4 still carries count 4.
            int leapMonth = LunarCalendar.getLeapMonth(year);
            for (int i = 1; i <= 12; i++) {
                monthItems.add(new ExtendedNamedCount(formatValue(i, 1, false), i));
                if (leapMonth == i) {
                    monthItems.add(new ExtendedNamedCount(formatValue(i, 1, true), i, 1));
                }
            }
        } else {
            for (int i = 1; i <= 12; i++) {
                // Solar items carry i-1 so a picked entry writes a zero-based month straight into
                // month.
                monthItems.add(new ExtendedNamedCount(formatSolarValue(i, 1), i-1));
            }
        }
    }

    /**
     * The tab moves first, even when the type is unchanged. The current pick becomes a Gregorian
     * Calendar under the old type, then setDateFromCalendar reads it under the new type,
     * converting to lunar if needed; month and day wheels are rebuilt and all wheels reselected.
     */
    private void switchCalendarType(final CalendarType newType) {
        tabSelector.setCurrentPosition(newType == CalendarType.SOLAR ? 0 : 1);
        if (newType == calendarType) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        if (calendarType == CalendarType.LUNAR) {
            calendar = LunarCalendar.lunarToCalendar(year, month, day, leapMonth);
        } else {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        calendarType = newType;
        setDateFromCalendar(calendar);

        refreshMonthPicker();
        refreshDayPicker();

        updatePickerValues();
    }

    /**
     * Day count depends on year, month and leapMonth, so this must run after those are final; a
     * lunar leap month takes its length from getLeapMonthDays instead of the regular month.
     */
    private void buildDayItems() {
        if (dayItems == null) {
            dayItems = new ArrayList<>();
        }
        dayItems.clear();
        if (calendarType == CalendarType.LUNAR) {
            int days = leapMonth ? LunarCalendar.getLeapMonthDays(year)
                    : LunarCalendar.getLunarMonthDays(year, month);
            for (int i = 1; i <= days; ++i) {
                dayItems.add(new ExtendedNamedCount(formatValue(i, 2, leapMonth), i));
            }
        } else {
            int days = LunarCalendar.getSolarMonthDays(year, month);
            // Starts at the 1st and steps one day per entry so each label gets the text for its
            // own date.
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, 1);
            for (int i = 1; i <= days; ++i) {
                dayItems.add(new ExtendedNamedCount(formatDayLabel(calendar), i));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Passes each wheel a label formatted from the current fields; the solar month is shifted to
     * 1-based to match its item labels.
     */
    private void updatePickerValues() {
        if (calendarType == CalendarType.LUNAR) {
            yearPicker.setValue(formatValue(year, 0, leapMonth));
            monthPicker.setValue(formatValue(month, 1, leapMonth));
            dayPicker.setValue(formatValue(day, 2, leapMonth));
        } else {
            yearPicker.setValue(formatSolarValue(year, 0));
            monthPicker.setValue(formatSolarValue(month + 1, 1));
            dayPicker.setValue(formatSolarValue(day, 2));
        }
    }

    /**
     * Rebuilds items for the current calendar and year, then resets the wheel's range to the new
     * list size before handing over the labels.
     */
    private void refreshMonthPicker() {
        buildMonthItems();
        monthPicker.setMaxValue(monthItems.size() - 1);
        monthPicker.setMinValue(0);
        monthPicker.setDisplayedValues(monthItems);
        monthPicker.postInvalidate();
    }

    /**
     * Called after refreshMonthPicker wherever both run, since the day count follows the month
     * just chosen.
     */
    private void refreshDayPicker() {
        buildDayItems();
        dayPicker.setMaxValue(dayItems.size() - 1);
        dayPicker.setMinValue(0);
        dayPicker.setDisplayedValues(dayItems);
        dayPicker.postInvalidate();
    }

    private void onPickerChanged() {
    }

    /**
     * Any exception from Dialog.show is printed and swallowed, so callers get no failure signal.
     */
    public void show() {
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Position 1 is the lunar tab; every other position is treated as solar.
        switchCalendarType(position == 1 ? CalendarType.LUNAR : CalendarType.SOLAR);
    }

    /**
     * An inverted range is ignored and the old list kept; only the list is rebuilt here, and the
     * year wheel reads it in onCreate.
     */
    public void setYearRange(final int first, final int last) {
        if (first > last) {
            return;
        }

        if (yearItems == null) {
            yearItems = new ArrayList<>();
        }
        yearItems.clear();

        for (int i = first; i <= last; ++i) {
            yearItems.add(new ExtendedNamedCount(formatSolarValue(i, 0), i));
        }
    }

    /**
     * Expects a Gregorian date with a zero-based month; in lunar mode it is converted and
     * leapMonth taken from the fourth result element. Only the month and day lists are rebuilt; no
     * wheel is reselected.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        if (calendarType == CalendarType.LUNAR) {
            int[] result = LunarCalendar.solarToLunar(this.year, this.month, this.day);
            this.year = result[0];
            this.month = result[1];
            this.day = result[2];
            this.leapMonth = result[3] > 0;
        }
        buildMonthItems();
        buildDayItems();
    }

    @Override
    public void onValueChanged(TinyNumberPicker picker, ExtendedNamedCount oldVal, ExtendedNamedCount newValue) {
        if (newValue == null) {
            return;
        }
        try {
            if (picker == yearPicker) {
                year = newValue.getCount();
                boolean needUpdate = false;
                if (calendarType == CalendarType.SOLAR) {
                    // Solar year 1901 is held at month index 1, day 19 or later, and lunar year
                    // 2099 at month 11, day 20 or earlier; needUpdate then makes the wheels show
                    // the clamped fields.
                    if (year == 1901 && (month < 1 || (month == 1 && day < 19))) {
                        month = 1;
                        day = 19;
                        needUpdate = true;
                    }
                } else if (calendarType == CalendarType.LUNAR) {
                    if (year == 2099 && (month > 11 || (month == 11 && day > 20))) {
                        month = 11;
                        day = 20;
                        needUpdate = true;
                    }
                }

                if (calendarType == CalendarType.LUNAR) {
                    // A new lunar year may lack the old leap month, so the flag is dropped and the
                    // regular month kept.
                    leapMonth = false;
                }

                refreshMonthPicker();
                refreshDayPicker();

                onPickerChanged();
                // Unless clamped above, day follows what the day picker now shows, since the
                // month may be shorter in the new year (29 February, say).
                ExtendedNamedCount current = dayPicker.getCurrentValue();
                if (current != null && !needUpdate) {
                    day = current.getCount();
                }
                // Lunar mode always reselects, since the month list may have gained or lost a leap
                // entry and shifted indices.
                if (needUpdate || calendarType == CalendarType.LUNAR) {
                    updatePickerValues();
                }
            } else if (picker ==  monthPicker) {
                month = newValue.getCount();
                boolean needUpdate = false;
                if (calendarType == CalendarType.SOLAR) {
                    if (year == 1901 && (month < 1 || (month == 1 && day < 19))) {
                        month = 1;
                        day = 19;
                        needUpdate = true;
                    }
                } else if (calendarType == CalendarType.LUNAR) {
                    if (year == 2099 && (month > 11 || (month == 11 && day > 20))) {
                        month = 11;
                        day = 20;
                        needUpdate = true;
                    }
                }

                if (calendarType == CalendarType.LUNAR) {
                    // The leap entry shares its month number with the regular one; only extra 1
                    // tells them apart.
                    leapMonth = newValue.getExtra() == 1;
                }

                refreshMonthPicker();
                refreshDayPicker();

                onPickerChanged();

                // After the rebuild, day follows whatever the day picker now shows, since the new
                // month may be shorter; a clamp above keeps its day.
                ExtendedNamedCount current = dayPicker.getCurrentValue();
                if (current != null && !needUpdate) {
                    day = current.getCount();
                }

                if (needUpdate) {
                    updatePickerValues();
                }
            } else if (picker == dayPicker) {
                // A day pick changes no other list, so only a clamp needs a reselect.
                day = newValue.getCount();
                boolean needUpdate = false;
                if (calendarType == CalendarType.SOLAR) {
                    if (year == 1901 && (month < 1 || (month == 1 && day < 19))) {
                        month = 1;
                        day = 19;
                        needUpdate = true;
                    }
                } else if (calendarType == CalendarType.LUNAR) {
                    if (year == 2099 && (month > 11 || (month == 11 && day > 20))) {
                        month = 11;
                        day = 20;
                        needUpdate = true;
                    }
                }

                onPickerChanged();
                if (needUpdate) {
                    updatePickerValues();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only a switch to LUNAR converts the stored fields; switching to SOLAR keeps their numbers as
     * they are. Month and day lists are rebuilt either way.
     */
    public void setCalendarType(CalendarType type) {
        if (type == calendarType) {
            return;
        }
        calendarType = type;
        if (calendarType == CalendarType.LUNAR) {
            int[] result = LunarCalendar.solarToLunar(this.year, this.month, this.day);
            this.year = result[0];
            this.month = result[1];
            this.day = result[2];
            this.leapMonth = result[3] > 0;
        }
        buildMonthItems();
        buildDayItems();
    }

    public void setDateListener(final OnDatePickedListener dateListener) {
        this.dateListener = dateListener;
    }

    /**
     * Takes a Gregorian Calendar and converts it in lunar mode like setDate; a null argument is
     * ignored.
     */
    public void setDateFromCalendar(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        if (calendarType == CalendarType.LUNAR) {
            int[] result = LunarCalendar.solarToLunar(this.year, this.month, this.day);
            this.year = result[0];
            this.month = result[1];
            this.day = result[2];
            this.leapMonth = result[3] > 0;
        }
        buildMonthItems();
        buildDayItems();
    }

    public void setYearWheelWrap(boolean wrap) {
        if (yearPicker != null) {
            yearPicker.setWrapSelectorWheel(wrap);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.popup_button_confirm) {
            // Dismissing also reaches the listener through onDismiss.
            dialog.dismiss();
            if (dateListener != null) {
                // Local copies are converted so the stored lunar fields stay unchanged; the
                // listener always receives a Gregorian date with a zero-based month.
                int year = this.year, month = this.month, day = this.day;
                if (calendarType == CalendarType.LUNAR) {
                    // In YEAR_MONTH mode a lunar pick is converted from day 1 of that month.
                    if (pickMode == PickMode.YEAR_MONTH) {
                        day = 1;
                    }
                    Calendar calendar = LunarCalendar.lunarToCalendar(year, month, day, leapMonth);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }

                PickedDate pickedDate = new PickedDate();
                pickedDate.year = year;
                pickedDate.month = month;
                pickedDate.day = day;
                pickedDate.calendarType = calendarType;
                pickedDate.everyYear = everyYear;
                dateListener.onConfirm(this, pickedDate);
            }
        } else if (v.getId() == R.id.popup_button_cancel) {
            // cancel() also dismisses, so onDismiss fires as well.
            dialog.cancel();
            if (dateListener != null) {
                dateListener.onCancel(this);
            }
        } else if (v.getId() == R.id.popup_every_year) {
            // The icon is redrawn at once; the flag is read only at confirm.
            everyYear = !everyYear;
            everyYearTag.setImageResource(everyYear ? R.drawable.event_icon_switch_selected : R.drawable.event_icon_switch_unselected);
        }
    }

    /**
     * onDismiss is called on every dismissal, including after confirm and cancel.
     */
    public interface OnDatePickedListener {
        void onDismiss(final CalendarPickerDialog dialog);
        void onConfirm(final CalendarPickerDialog dialog, final PickedDate date);
        void onCancel(final CalendarPickerDialog dialog);
    }

    /**
     * Non-static inner class carrying a Gregorian result with a zero-based month, plus the
     * calendar used for picking.
     */
    public class PickedDate {
        int year, month, day;
        CalendarType calendarType;
        boolean everyYear;

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }

        public CalendarType getCalendarType() {
            return calendarType;
        }
    }
}

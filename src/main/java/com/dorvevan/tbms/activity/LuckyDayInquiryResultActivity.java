/*
 * Shows the days a lucky-day search finds for one inquiry key, as either appropriate or taboo
 * days, in a list whose header shows the month being viewed and how many matches that month has.
 * onCreate binds views, then sets listeners, then calls initData, which reads the key and flag
 * from the intent and starts a 24-month search from today. Each search runs off the main thread
 * through Almanac.searchMonths and hands its list to showResults on the main thread, which refills
 * inquiryItems, the list the adapter also holds, and scrolls to a chosen entry. Loaded results,
 * scrolling and picking a month in CalendarPickerDialog all update selectedDate and the header,
 * while calendarType decides whether dates are shown and matched in solar or lunar terms.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.LuckyDayResultAdapter;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.Almanac;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.model.CalendarSlot;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.CalendarPickerDialog;
import com.dorvevan.tbms.widget.CalendarPickerDialog.CalendarType;
import com.dorvevan.tbms.widget.CalendarPickerDialog.OnDatePickedListener;
import com.dorvevan.tbms.widget.CalendarPickerDialog.PickMode;
import com.dorvevan.tbms.widget.CalendarPickerDialog.PickedDate;
import com.dordenia.library.util.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LuckyDayInquiryResultActivity extends TaibaiBaseActivity {

    private TextView titleKeyView;
    private TextView dateView;
    private TextView currentMonthMatchView;
    private View emptyView;
    private TextView emptyTextView;
    private ListView listView;
    
    /**
     * 和listView绑定的adapter
     */
    private LuckyDayResultAdapter adapter;
    
    /**
     * adapter里面的数据 
     */
    private List<CalendarSlot> inquiryItems;
    
    /**
     * Launches the result screen for a key and flag; an empty or null key returns without starting
     * anything. The two map keys must match the extra names initData reads, and initData uses the
     * values only when both extras exist.
     */
    public static void startInquiry(Context context, String inquiryKey, boolean appropriateFlag) {
        if (TextUtils.isEmpty(inquiryKey)) {
            return;
        }
        
        HashMap<String, Object> argumentMap = new HashMap<String, Object>();
        argumentMap.put("inquiry_key", inquiryKey);
        argumentMap.put("inquiry_appropriate_flag", appropriateFlag);
        DateUtils.startActivity(context, LuckyDayInquiryResultActivity.class, argumentMap);
    }
    
    /**
     * Stays true unless the intent carries both extras; it picks the appropriate or taboo label
     * and is passed to every search.
     */
    private boolean appropriateFlag = true;
    private String inquiryKey;
    private String appropriateLabel;
    /**
     * One span object built in initData and reapplied to a new builder on every
     * showCurrentMonthMatch call.
     */
    private TextAppearanceSpan highlightSpan;
    private SimpleDateFormat dateFormat;
    /**
     * The date behind the header and the reference point for placing results; loaded results,
     * scrolling and the picker all overwrite it.
     */
    private Calendar selectedDate;
    /**
     * SOLAR until the picker confirms another type; it controls the header format, the month
     * comparison in showResults and the adapter's display type.
     */
    private CalendarType calendarType = CalendarType.SOLAR;
    /**
     * Set by the picker when the confirmed year and month are earlier than the current month, and
     * only used to choose which toast showResults shows when the picked month has no entries.
     */
    private boolean pastDate = false;
    
    /**
     * Updates the field and the header together; a null date changes neither. In lunar mode the
     * header shows the lunar year and month converted from the solar year, month and day fields,
     * otherwise the solar year and month through dateFormat.
     */
    private void setSelectedDate(Calendar date) {
        if (date == null) {
            return;
        }
        
        selectedDate = date;
        
        if (calendarType == CalendarType.SOLAR) {
            dateView.setText(formatDate(selectedDate));
        } else {
            int[] lunarDate = LunarCalendar.solarToLunar(
                    date.get(Calendar.YEAR),
                    date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));
            dateView.setText(LunarCalendar.formatLunarYearMonth(lunarDate));
        }
    }
    
    /**
     * Starts at -1 so the first onScroll call always refreshes the header.
     */
    private int lastFirstVisible = -1;
    /**
     * Does nothing without a calendar, key or type. The search gets a clone so the caller's
     * Calendar is not changed by it, and any "搬家" in the key is searched as "入宅" while the screen
     * keeps showing the original key. Results go back to the main thread because showResults
     * touches views and the shared list; firstMatch chooses how showResults picks the entry to
     * scroll to.
     */
    private void loadInquiryResults(final Calendar calendar, final int count,
            final boolean firstMatch) {
        if (calendar == null || TextUtils.isEmpty(inquiryKey) ||
                calendarType == null) {
            return;
        }
        
        runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<CalendarSlot> results = Almanac.searchMonths(LuckyDayInquiryResultActivity.this,
                        (Calendar) calendar.clone(), count,
                        inquiryKey.replace("搬家", "入宅"), appropriateFlag, calendarType);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showResults(firstMatch, results);
                    }
                });
            }
        });
    }
    
    /**
     * With firstMatch, scrolls to the first entry from today on. Otherwise it scrolls
     * to the first entry in the selected month, comparing lunar year, month and leap flag in lunar
     * mode. If no entry falls in that month, it shows a toast and uses the first entry after the
     * selected date, else the last one before it.
     */
    private void showResults(boolean firstMatch, List<CalendarSlot> results) {
        // An empty or null result clears the adapter, zeroes the month count and shows the empty
        // view with the label and key; the scroll position and header date are left unchanged.
        if (results == null || results.size() == 0) {
            showCurrentMonthMatch(0);
            adapter.clear();
            emptyTextView.setText(getString(R.string.huangli_inquiry_empty,
                    appropriateLabel, inquiryKey));
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        
        // inquiryItems is the same list instance the adapter was built with and the scroll
        // listener reads, so it is cleared and refilled in place rather than replaced.
        inquiryItems.clear();
        inquiryItems.addAll(results);
        adapter.setItems(inquiryItems);
        
        CalendarSlot day = null;
        int position = -1;
        if (firstMatch) {
            // Picks the first entry whose days-away is zero or more, e.g. values -3, -1, 2 give
            // position 2. If none qualifies, position stays -1 and no scroll happens.
            for (int i = 0, s = inquiryItems.size(); i < s; i ++) {
                day = inquiryItems.get(i);
                if (day.getDaysAway() >= 0) {
                    position = i;
                    break;
                }
            }
        } else {
            int selectedYear = selectedDate.get(Calendar.YEAR);
            int selectedMonth = selectedDate.get(Calendar.MONTH);
            
            // The year and month to match: the solar fields of selectedDate, or its lunar year,
            // month and leap flag in lunar mode.
            int matchYear = -1;
            int matchMonth = -1;
            int leapMonth = 0;
            
            // When the upcoming date is chosen, show the day advice after chosen date
            // If advice of chosen date exist, do not show the day advice before chosen date
            int beforeIndex = -1;
            // afterIndex keeps the first entry later than selectedDate; beforeIndex keeps the
            // highest index seen so far whose date is earlier than it.
            int afterIndex = -1;
            if (calendarType == CalendarType.LUNAR) {
                // Elements 0, 1 and 3 of the converted array are compared with each entry's
                // converted date; element 2 plays no part in the match.
                int[] lunarDate = LunarCalendar.solarToLunar(selectedDate);
                matchYear = lunarDate[0];
                matchMonth = lunarDate[1];
                leapMonth = lunarDate[3];
            } else {
                matchYear = selectedYear;
                matchMonth = selectedMonth;
            }
            
            for (int i = 0, s = inquiryItems.size(); i < s; i ++) {
                CalendarSlot d = inquiryItems.get(i);
                Calendar date = d.getDate();
                // Updated before the month test, so it only matters when the loop ends without a
                // match; then it holds the last earlier entry.
                if (date.before(selectedDate)) {
                    beforeIndex = i;
                }
                
                if (calendarType == CalendarType.LUNAR) {
                    // First date in the chosen month
                    int[] lunarDate = LunarCalendar.solarToLunar(date);
                    if (matchYear == lunarDate[0] && matchMonth == lunarDate[1] &&
                            leapMonth == lunarDate[3]) {
                        position = i;
                        break;
                    }
                } else {
                    // First date in the chosen month
                    if (date.get(Calendar.YEAR) == matchYear && date.get(Calendar.MONTH) == matchMonth) {
                        position = i;
                        break;
                    }
                }
                
                // Use first item after selected date if the selected month empty matched
                if (date.after(selectedDate) && afterIndex == -1) {
                    // Set once, at the first later entry reached before any month match ends the
                    // loop.
                    afterIndex = i;
                }
            }
            
            // No entry in the chosen month: the toast says whether the picked month lay in the
            // past or simply had no days, then a later entry is preferred over an earlier one.
            // Example: picked month m with entries only in m-1 and m+2, so the first entry in m+2
            // is used.
            if (position == -1) {
                if (pastDate) {
                    showToast(getString(R.string.huangli_inquiry_past));
                } else {
                    showToast(getString(R.string.huangli_inquiry_current_empty,
                            appropriateLabel, inquiryKey));
                }
                position = afterIndex != -1 ? afterIndex : beforeIndex;
            }
            
            day = inquiryItems.get(position);
        }
        
        if (position != -1 && day != null) {
            // A selected entry is placed 30dp above the list top, others flush with it; the header
            // and month count then follow the entry scrolled to, not the date that was searched.
            int offset = day.isSelected() ? -ResourceUtils.dpToPx(30.0F) : 0;
            listView.setSelectionFromTop(position, offset);
            setSelectedDate(day.getDate());
            showCurrentMonthMatch(day.getMonthMatchCount());
        }
    }
    
    private String formatDate(Calendar calendar) {
        if (calendar == null) {
            return "";
        }
        return dateFormat.format(calendar.getTime());
    }
    
    /**
     * Bolds the count inside the formatted string, so the resource text must end with the count
     * followed by exactly one character. Example: count 12 in a 20-character string gets the span
     * from 17 to 19, covering the two digits.
     */
    private void showCurrentMonthMatch(int count) {
        final String content = getString(R.string.huangli_inquiry_current,
                appropriateLabel, inquiryKey, String.valueOf(count));
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        builder.setSpan(highlightSpan, builder.length() - String.valueOf(count).length() - 1,
                builder.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentMonthMatchView.setText(builder);
    }
    
    /**
     * Must run before setListeners and initData, which use these fields.
     */
    private void bindViews() {
        titleKeyView = findViewById(R.id.title_inquiry_key);
        emptyView = findViewById(R.id.lucky_inquiry_empty);
        emptyTextView = findViewById(R.id.lucky_inquiry_empty_text);
        dateView = findViewById(R.id.lucky_inquiry_date);
        currentMonthMatchView = findViewById(R.id.lucky_inquiry_current_month_match);
        listView = findViewById(R.id.lucky_inquiry_listview);
    }
    
    private void setListeners() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        findViewById(R.id.lucky_inquiry_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        
        // Opens the detail screen with a clone of the tapped day's date, so that screen cannot
        // change the adapter's Calendar; a missing item or date does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    CalendarSlot item = adapter.getDay(position);
                    if (item == null) {
                        return;
                    }
                    Calendar date = item.getDate();
                    if (date != null) {
                        HuangLiDetailActivity.startWithDate(
                                LuckyDayInquiryResultActivity.this, (Calendar) date.clone(), true);
                    }
                }
            }
        });
        
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Only update when the first visible item changes or the bottom is reached
                if (firstVisibleItem == lastFirstVisible) {
                    // Reaching the bottom means the rows on screen end at the last item, e.g.
                    // first 20, visible 5, total 25.
                    if (visibleItemCount + firstVisibleItem != totalItemCount) {
                        return;
                    }
                }
                lastFirstVisible = firstVisibleItem;
                
                // No header view is added to this list, so firstVisibleItem indexes inquiryItems
                // directly; the header then follows the top row's month and its month count.
                if (firstVisibleItem >= 0 && inquiryItems != null && inquiryItems.size() != 0) {
                    final CalendarSlot item = inquiryItems.get(firstVisibleItem);
                    if (item == null) {
                        return;
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Calendar date = item.getDate();
                            showCurrentMonthMatch(item.getMonthMatchCount());
                            setSelectedDate(date);
                            selectedDate = date;
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Reads the key and flag only when both extras are present; without a key, loadInquiryResults
     * returns at its guard and nothing loads.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("inquiry_key") && intent.hasExtra("inquiry_appropriate_flag")) {
                inquiryKey = intent.getStringExtra("inquiry_key");
                appropriateFlag = intent.getBooleanExtra("inquiry_appropriate_flag", true);
            }
        }
        
        dateFormat = new SimpleDateFormat("yyyy年M月");
        appropriateLabel = getString(appropriateFlag ? R.string.huangli_appropriate : R.string.huangli_taboo);
        // Bold 16sp sans text in the main color, applied to the month count.
        highlightSpan = new TextAppearanceSpan("sans", Typeface.BOLD,
                ResourceUtils.spToPx(16.0F),
                getResources().getColorStateList(R.color.taibai_main_color),
                getResources().getColorStateList(R.color.taibai_main_color));
        String title = appropriateLabel + inquiryKey;
        titleKeyView.setText(title);
        
        selectedDate = Calendar.getInstance();
        dateView.setText(formatDate(selectedDate));
        
        inquiryItems = new ArrayList<CalendarSlot>();
        // The adapter and this activity share inquiryItems, which showResults refills in place.
        adapter = new LuckyDayResultAdapter(this, calendarType, inquiryItems);
        listView.setAdapter(adapter);
        
        // The first load covers 24 months starting today and scrolls to the first entry with a
        // days-away of 0 or more.
        loadInquiryResults(selectedDate, 24, true);
    }
    
    /**
     * Picks a year and month, preset to selectedDate and limited to the current year through 2099
     * without wrapping. On confirm it stores the type and date, updates the header and adapter
     * type, and reloads 24 months starting 11 months before the picked month, so the picked month
     * is the twelfth of the window, then showResults scrolls to it with firstMatch false.
     */
    private void showDatePicker() {
        CalendarPickerDialog datePickerDialog = new CalendarPickerDialog(this,
                PickMode.YEAR_MONTH);
        datePickerDialog.setDateListener(new OnDatePickedListener() {
            @Override
            public void onDismiss(CalendarPickerDialog dialog) {
            }
            
            @Override
            public void onConfirm(CalendarPickerDialog dialog, PickedDate pickedDate) {
                Calendar currentDate = Calendar.getInstance();
                int currentYear = currentDate.get(Calendar.YEAR);
                int currentMonth = currentDate.get(Calendar.MONTH);
                int pickedYear = pickedDate.getYear();
                int pickedMonth = pickedDate.getMonth();
                int pickedDay = pickedDate.getDay();
                CalendarType calendarType = pickedDate.getCalendarType();
                
                // The current month or any later one clears pastDate; an earlier month sets it.
                if (pickedYear > currentYear || (pickedYear == currentYear && pickedMonth >= currentMonth)) {
                    pastDate = false;
                } else {
                    pastDate = true;
                }
                
                // currentDate is reused with its year, month and day replaced; its time of day
                // stays as now, which feeds the before and after tests in showResults.
                final Calendar date = currentDate;
                date.set(Calendar.YEAR, pickedYear);
                date.set(Calendar.MONTH, pickedMonth);
                date.set(Calendar.DAY_OF_MONTH, pickedDay);
                
                LuckyDayInquiryResultActivity.this.calendarType = calendarType;
                LuckyDayInquiryResultActivity.this.selectedDate = date;
                setSelectedDate(date);
                adapter.setDisplayType(LuckyDayInquiryResultActivity.this.calendarType);
                Calendar startDate = (Calendar) date.clone();
                startDate.add(Calendar.MONTH, -11);
                loadInquiryResults(startDate, 24, false);
            }
            
            @Override
            public void onCancel(CalendarPickerDialog dialog) {
            }
        });
        
        datePickerDialog.setDate(selectedDate.get(Calendar.YEAR),
                selectedDate.get(Calendar.MONTH),
                selectedDate.get(Calendar.DAY_OF_MONTH));
        Calendar now = Calendar.getInstance();
        int currentYear = now.get(Calendar.YEAR);
        
        datePickerDialog.setYearRange(currentYear, 2099);
        datePickerDialog.setYearWheelWrap(false);
        datePickerDialog.setCalendarType(calendarType);
        
        datePickerDialog.show();
    }
    
    /**
     * Views must be bound before listeners are set and data is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_luckyday_inquiry_result);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));
        
        bindViews();
        
        setListeners();
        
        initData();
    }
}

/*
 * Edits and displays the user's birth profile in one of two modes, chosen by an int intent extra.
 * Mode 0 collects name, gender and birth date and then opens the fortune screen. Mode 1 also edits
 * born time, profession and marriage state, saves changes, and shows a card built from
 * lunar-calendar values plus a fetched chart. onCreate runs readIntent, bindViews, bindListeners
 * and refreshView in that order. Every editor writes into userInfo, which updateSaveButton and
 * save compare with savedUserInfo, the profile as last read from the store.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.dao.AlmanacText;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.data.FortuneManager;
import com.dorvevan.tbms.data.UserInfoStore;
import com.dorvevan.tbms.model.BirthProfile;
import com.dorvevan.tbms.model.ScoreSummary;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.util.NumberParser;
import com.dorvevan.tbms.widget.CalendarPickerDialog;
import com.dorvevan.tbms.widget.TabSelectorView;
import com.dorvevan.tbms.widget.TwoWheelPickerDialog;
import com.dorvevan.tbms.widget.WheelPickerDialog;
import com.dordenia.library.filter.ByteLengthFilter;
import com.dordenia.library.util.SystemUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class UserInformationActivity extends TaibaiBaseActivity implements View.OnClickListener {
    private int userInfoType = 0; // 0：个人信息 1：我的命盘
    /**
     * userInfo takes every edit; savedUserInfo is the comparison baseline. readIntent replaces
     * both with new profiles when the store returns null, so neither is null afterwards.
     */
    private BirthProfile userInfo, savedUserInfo;
    /**
     * Chart looked up for the current profile. When it is null, showBusinessCard shows the empty
     * state instead of the card.
     */
    private ScoreSummary businessCard;

    /**
     * These arrays are filled only in mode 1. In mode 0 they stay null, so the born-time,
     * profession and marriage pickers return at once.
     */
    private String[] hourOptions;
    private String[] minuteOptions;
    private String[] extraOptions;
    private String[] professionOptions;
    private String[] marriageOptions;
    /**
     * Last lunar-date label from updateBirthdayText. showBusinessCard declares a local with the
     * same name, which hides this field there.
     */
    private String dateText;

    private TextView titleView;
    private EditText nameEdit;
    private TabSelectorView genderSelector;
    private TextView birthdayView;
    private TextView bornTimeView;
    private TextView professionView;
    private TextView marriageView;
    private TextView startFortuneView;
    private TextView saveView;
    private View fillInfoHintLayout;

    // 命盘
    private View cardContainer, cardEmptyView, notebookView;
    private TextView cardNameView, cardLunarDateView, cardLunarTimeView;
    private TextView buddhaView, xingxiuView, wuxingView, zodiacView, fortuneView;

    /**
     * Stays false until the first fetch outcome. While it is false, fetch callbacks only set it to
     * true and show no toast, so the automatic fetch on opening stays silent and later fetches
     * from save are announced.
     */
    private boolean cardFetched = false;

    // hour 24 / minute 60 stand for an unspecified value
    private void updateBornTimeText(int hour, int minute) {
        // Example: hour 24 and minute 5 give the unspecified label, a space, then 5 with the
        // minute suffix. Hour 7 and minute 60 give 7 with the hour suffix and no minute part.
        String timeDesc;
        if (hour == 24 && minute == 60) {
            timeDesc = getString(R.string.user_unspecified);
            bornTimeView.setText(R.string.user_unspecified);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(hour == 24 ? getString(R.string.user_unspecified) : hour).append(hour == 24 ? " " : getString(R.string.user_hour));
            sb.append(minute == 60 ? "" : minute).append(minute == 60 ? "" : getString(R.string.user_minute));
            timeDesc = sb.toString();
        }
        // Grey is used only when the whole label equals the unspecified text. The else branch
        // always appends an hour suffix or a space, so only the first branch, where both values
        // are unspecified, produces that text.
        bornTimeView.setTextColor(
                getString(R.string.user_unspecified).equals(timeDesc) ? getResources().getColor(R.color.light_gray_color) : getResources().getColor(R.color.common_city_text_normal_color));
        bornTimeView.setText(timeDesc);
    }

    /**
     * Opens the personal-information mode (type 0).
     */
    public static void start(Context ctx) {
        UserInformationActivity.launch(ctx, 0);
    }

    /**
     * The type travels under the key "userInformation_type", which readIntent reads back with 0 as
     * its default.
     */
    public static void launch(Context ctx, int type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userInformation_type", type);
        DateUtils.startActivity(ctx, UserInformationActivity.class, params);
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // A null intent or a missing extra leaves userInfoType at 0.
            userInfoType = intent.getIntExtra("userInformation_type", 0);
        }

        // getUserInfo is called twice so that edits go into userInfo while savedUserInfo keeps the
        // stored values for comparison.
        userInfo = UserInfoStore.getUserInfo(this);
        savedUserInfo = UserInfoStore.getUserInfo(this);
        // The chart is looked up from the stored profile before the null substitution below.
        businessCard = FortuneManager.getBaziChart(userInfo);

        // Later code, such as refreshView and the pickers, calls userInfo without null checks and
        // relies on this fallback.
        if (userInfo == null) {
            userInfo = new BirthProfile();
            savedUserInfo = new BirthProfile();
        }

        // There are 25 hour entries (0 to 23, then unspecified at 24) and 61 minute entries (0 to
        // 59, then unspecified at 60). A stored hour or minute therefore equals its wheel index,
        // including the sentinels 24 and 60.
        if (userInfoType == 1) {
            hourOptions = new String[25];
            for (int i = 0; i < 24; i++) {
                hourOptions[i] = i + getString(R.string.user_hour);
            }
            hourOptions[24] = getString(R.string.user_unspecified);

            minuteOptions = new String[61];
            for (int i = 0; i < 60; i++) {
                minuteOptions[i] = i + getString(R.string.user_minute);
            }
            minuteOptions[60] = getString(R.string.user_unspecified);

            // Third wheel for the two-wheel dialog, holding only the unspecified label.
            extraOptions = new String[1];
            extraOptions[0] = getString(R.string.user_unspecified);

            professionOptions = getResources().getStringArray(R.array.user_professions);
            marriageOptions = getResources().getStringArray(R.array.user_marriage_states);
        }
    }

    /**
     * Puts the text in the field and moves the cursor to its end, or to 0 when the text is null or
     * empty. Any exception is printed and ignored. Because refreshView runs after bindListeners,
     * this setText also runs the name watcher.
     */
    private void setTextSafely(EditText editText, String text) {
        try {
            editText.setText(text);
            // If the installed input filter shortens the text, text.length() can exceed the
            // field's length and setSelection would throw; the catch keeps that from escaping.
            editText.setSelection(!TextUtils.isEmpty(text) ? text.length() : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the card mode (type 1).
     */
    public static void startBusinessCard(Context ctx) {
        UserInformationActivity.launch(ctx, 1);
    }

    /**
     * Empty or null maps to the grey unspecified label. The marriage picker stores null for the
     * unspecified choice, so that choice lands here.
     */
    private void updateMarriageText(String text) {
        if (TextUtils.isEmpty(text)) {
            marriageView.setText(R.string.user_unspecified);
            marriageView.setTextColor(getResources().getColor(R.color.light_gray_color));
        } else {
            marriageView.setText(text);
            marriageView.setTextColor(getResources().getColor(R.color.common_city_text_normal_color));
        }
    }

    /**
     * Same rule as updateMarriageText: null or empty shows the grey unspecified label.
     */
    private void updateProfessionText(String text) {
        if (TextUtils.isEmpty(text)) {
            professionView.setText(R.string.user_unspecified);
            professionView.setTextColor(getResources().getColor(R.color.light_gray_color));
        } else {
            professionView.setText(text);
            professionView.setTextColor(getResources().getColor(R.color.common_city_text_normal_color));
        }
    }

    /**
     * Linear scan that keeps the last matching index. It returns 0 for an empty value, for options
     * not yet loaded, or when nothing matches, so the picker then opens on its first entry.
     */
    private int professionIndex(String profession) {
        int defaultIdx = 0;
        if (!TextUtils.isEmpty(profession) && professionOptions != null) {
            for (int i = 0; i < professionOptions.length; i++) {
                if (professionOptions[i].equals(profession)) {
                    defaultIdx = i;
                }
            }
        }
        return defaultIdx;
    }

    /**
     * Same scan as professionIndex. It returns 0 when the value is empty, the options are null, or
     * nothing matches.
     */
    private int marriageIndex(String marriage) {
        int defaultIdx = 0;
        if (!TextUtils.isEmpty(marriage) && marriageOptions != null) {
            for (int i = 0; i < marriageOptions.length; i++) {
                if (marriageOptions[i].equals(marriage)) {
                    defaultIdx = i;
                }
            }
        }
        return defaultIdx;
    }

    /**
     * Must run after setContentView. Views for both modes are looked up whatever the mode, and
     * refreshView then hides the ones the mode does not use.
     */
    private void bindViews() {
        titleView = findViewById(R.id.title_date_text_view);

        cardContainer = findViewById(R.id.user_information_card);
        cardEmptyView = findViewById(R.id.user_information_card_empty);
        notebookView = findViewById(R.id.user_information_notebook);
        cardNameView = findViewById(R.id.user_information_card_name);
        cardLunarDateView = findViewById(R.id.user_information_card_lunar_date);
        cardLunarTimeView = findViewById(R.id.user_information_card_lunar_time);
        buddhaView = findViewById(R.id.user_information_buddha);
        xingxiuView = findViewById(R.id.user_information_xingxiu);
        wuxingView = findViewById(R.id.user_information_wuxing);
        zodiacView = findViewById(R.id.user_information_zodiac);
        fortuneView = findViewById(R.id.user_information_fortune);

        nameEdit = findViewById(R.id.user_information_name_edit_view);
        genderSelector = findViewById(R.id.user_information_gender_selector);
        birthdayView = findViewById(R.id.user_information_birthday_choose);
        bornTimeView = findViewById(R.id.user_information_born_time);
        professionView = findViewById(R.id.user_information_pfofession);
        marriageView = findViewById(R.id.user_information_marriage);
        startFortuneView = findViewById(R.id.user_information_start_fortune_view);
        saveView = findViewById(R.id.user_information_save_view);

        fillInfoHintLayout = findViewById(R.id.user_fill_info_hint_layout);
    }

    /**
     * Name, gender and birthday listeners are attached in both modes. The remaining listeners
     * depend on userInfoType, which readIntent must set first.
     */
    private void bindListeners() {
        findViewById(R.id.title_back).setOnClickListener(this);

        // Limits the name using the library filter's byte-length measure, with a limit of 8.
        nameEdit.setFilters(new InputFilter[]{new ByteLengthFilter(8)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed name is stored, so leading and trailing spaces never reach the
                // profile.
                if (userInfo != null) {
                    userInfo.setName(s.toString().trim());
                    updateSaveButton();
                }
            }
        });

        genderSelector.setOnTabSelectedListener(new TabSelectorView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int selectedIndex) {
                if (userInfo != null) {
                    // Index 1 is female and any other index is male, matching the tab order that
                    // refreshView sets.
                    userInfo.setGender(selectedIndex == 1 ? "female" : "male");
                    updateSaveButton();
                }
            }
        });
        birthdayView.setOnClickListener(this);
        // Mode 0 listens only to the start button. Mode 1 listens to the extra pickers and the
        // save button instead.
        if (userInfoType == 0) {
            startFortuneView.setOnClickListener(this);
        } else {
            bornTimeView.setOnClickListener(this);
            professionView.setOnClickListener(this);
            marriageView.setOnClickListener(this);
            saveView.setOnClickListener(this);
            // refreshView hides the cursor in mode 1. The first touch shows it again, and
            // returning false lets the EditText handle the touch as usual.
            nameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    nameEdit.setCursorVisible(true);
                    return false;
                }
            });
        }
    }

    private void refreshView() {
        String name = userInfo.getName();
        setTextSafely(nameEdit, name);
        // Tab order is male, then female. Any gender other than "female", including null, selects
        // tab 0.
        genderSelector.setTabArray(Arrays.asList(getString(R.string.user_male), getString(R.string.user_female)));
        genderSelector.setCurrentPosition("female".equals(userInfo.getGender()) ? 1 : 0);
        updateBirthdayText();

        if (userInfoType == 0) {
            titleView.setText(R.string.user_personal_information);

            findViewById(R.id.user_information_business_card_top).setVisibility(View.GONE);
            findViewById(R.id.user_information_business_card_bottom).setVisibility(View.GONE);

            startFortuneView.setVisibility(View.VISIBLE);
            // The keyboard for the name field is requested 300 ms after this call instead of
            // immediately.
            runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemUtils.showSoftInput(UserInformationActivity.this, nameEdit);
                }
            }, 300);

            fillInfoHintLayout.setVisibility(View.VISIBLE);
        }
        else {
            titleView.setText(R.string.user_my_business_card);

            findViewById(R.id.user_information_business_card_top).setVisibility(View.VISIBLE);
            findViewById(R.id.user_information_business_card_bottom).setVisibility(View.VISIBLE);

            startFortuneView.setVisibility(View.GONE);
            updateProfessionText(userInfo.getProfession());
            updateMarriageText(userInfo.getMarriageState());
            updateBornTimeText(userInfo.getBornHour(), userInfo.getBornMinute());

            // With a name, the card drawn from the cached chart appears at once and a fetch
            // follows. That fetch's callbacks stay silent because cardFetched is still false.
            if (userInfo.hasName()) {
                showBusinessCard();
                fetchBusinessCard();
            } else {
                // No fetch happens without a name, so the flag is set now so that a fetch started
                // later by save shows its toasts.
                cardFetched = true;

                cardEmptyView.setVisibility(View.VISIBLE);
                notebookView.setVisibility(View.VISIBLE);
                cardContainer.setVisibility(View.GONE);
            }

            nameEdit.setCursorVisible(false);
            fillInfoHintLayout.setVisibility(View.GONE);
        }
    }

    private void showBusinessCard() {
        if (businessCard != null) {
            cardEmptyView.setVisibility(View.GONE);
            notebookView.setVisibility(View.GONE);
            cardContainer.setVisibility(View.VISIBLE);

            // Month becomes 0-based for LunarCalendar. The % 24 turns the unspecified hour 24 into
            // 0.
            int solarYear = userInfo.getBornYear();
            int solarMonth = userInfo.getBornMonth() - 1;
            int solarDay = userInfo.getBornDay();
            int hour = userInfo.getBornHour() % 24;

            int yearIdx = LunarCalendar.getSexagenaryYearIndex(solarYear, solarMonth, solarDay);
            int monthIdx = LunarCalendar.getMonthIndex(solarYear, solarMonth, solarDay);
            // The toJulianDay result serves as the day index for both the day's stem-branch name
            // and the five-element text.
            int dayIdx = LunarCalendar.toJulianDay(solarYear, solarMonth, solarDay);
            // Maps the hour to the even start of its two-hour branch: ((hour+1)/2)%12*2. Examples:
            // 23 gives 12%12=0, so 0; 0 gives 0; 13 gives 7*2=14. Thus 23:00 and 0:00 share a
            // branch.
            int hourIdx = LunarCalendar.getHourGanZhiIndex(dayIdx, (((hour + 1) / 2) % 12) * 2);

            // Only lunarDate[0], the lunar year, is used below, for the zodiac animal and the
            // Buddha text.
            int[] lunarDate = LunarCalendar.solarToLunar(solarYear, solarMonth, solarDay);

            String yearDesc = LunarCalendar.getGanZhiYearName(yearIdx) + LunarCalendar.getZodiacAnimal(lunarDate[0]) + "年";
            // getGanZhiYearName is reused to name the month, day and (below) hour indexes, not
            // just the year.
            String monthDesc = LunarCalendar.getGanZhiYearName(monthIdx) + "月" + LunarCalendar.getGanZhiYearName(dayIdx) + "日";
            String dateText = yearDesc + monthDesc;
            String bornTimeText = LunarCalendar.getGanZhiYearName(hourIdx) + "时生";

            cardNameView.setText(userInfo.getName());
            cardLunarDateView.setText(dateText);
            cardLunarTimeView.setText(bornTimeText);

            buddhaView.setText(AlmanacText.getBuddhaText(lunarDate[0]));
            wuxingView.setText(LunarCalendar.getGanZhiYearName(yearIdx) + AlmanacText.getFiveElementText(dayIdx));
            zodiacView.setText(LunarCalendar.getZodiacAnimal(lunarDate[0]));

            // Pattern and stars come from the fetched chart. An empty value shows the unspecified
            // label.
            fortuneView.setText(TextUtils.isEmpty(businessCard.getPattern()) ? getString(R.string.user_unspecified) : businessCard.getPattern());
            xingxiuView.setText(TextUtils.isEmpty(businessCard.getStars()) ? getString(R.string.user_unspecified) : businessCard.getStars());
        } else {
            cardEmptyView.setVisibility(View.VISIBLE);
            notebookView.setVisibility(View.VISIBLE);
            cardContainer.setVisibility(View.GONE);
        }
    }

    private void updateBirthdayText() {
        if (userInfo == null) {
            return;
        }
        // The stored month is 1-based, while LunarCalendar takes it 0-based, hence the -1.
        dateText = LunarCalendar.formatLunarDate(userInfo.getBornYear(), (userInfo.getBornMonth() - 1), userInfo.getBornDay());
        // Shows the profile's own date format and the lunar text, separated by two spaces.
        birthdayView.setText(userInfo.formatBirthDate() + "  " + dateText);
    }

    private void showDatePicker() {
        // The picker reports a 0-based month, which is stored +1. The lunar flag records which
        // calendar the user picked in.
        CalendarPickerDialog dialog = new CalendarPickerDialog(this, CalendarPickerDialog.PickMode.YEAR_MONTH_DAY);
        dialog.setDateListener(new CalendarPickerDialog.OnDatePickedListener() {
            @Override
            public void onConfirm(CalendarPickerDialog dialog, CalendarPickerDialog.PickedDate pickedDate) {
                if (userInfo != null) {
                    userInfo.setBornYear(pickedDate.getYear());
                    userInfo.setBornMonth(pickedDate.getMonth() + 1);
                    userInfo.setBornDay(pickedDate.getDay());
                    userInfo.setLunarType(pickedDate.getCalendarType() == CalendarPickerDialog.CalendarType.LUNAR);
                    updateSaveButton();
                    updateBirthdayText();
                }
            }

            @Override
            public void onCancel(CalendarPickerDialog dialog) {

            }

            @Override
            public void onDismiss(CalendarPickerDialog dialog) {

            }
        });
        // Opens on the stored birth date, converted to the picker's 0-based month.
        dialog.setDate(userInfo.getBornYear(), userInfo.getBornMonth() - 1, userInfo.getBornDay());
        dialog.show();
    }

    private void showBornTimePicker() {
        // These guards return in mode 0, where readIntent leaves the arrays null.
        if (hourOptions == null || hourOptions.length == 0) {
            return;
        }
        if (minuteOptions == null || minuteOptions.length == 0) {
            return;
        }

        TwoWheelPickerDialog dialog = new TwoWheelPickerDialog(this, hourOptions, minuteOptions, extraOptions);
        dialog.setTitle(getString(R.string.user_born_time));

        dialog.setOnResultListener(new TwoWheelPickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(TwoWheelPickerDialog dialog, String left, String center) {
                // An empty selection on either wheel is ignored and nothing changes.
                if (TextUtils.isEmpty(left) || TextUtils.isEmpty(center)) {
                    return;
                }
                if (userInfo != null) {
                    // an unspecified choice is stored as hour 24 / minute 60
                    left = left.replace(getString(R.string.user_hour), "").replace(getString(R.string.user_unspecified), "24");
                    // Stripping the suffix leaves the number, for example 7 from the 7-hour entry.
                    // The unspecified entry becomes "24". Text that cannot be parsed falls back to
                    // 0.
                    int hour = NumberParser.parseInt(left, 0);

                    center = center.replace(getString(R.string.user_minute), "").replace(getString(R.string.user_unspecified), "60");
                    // Same treatment for minutes, with the unspecified entry becoming 60.
                    int minute = NumberParser.parseInt(center, 0);

                    userInfo.setBornHour(hour);
                    userInfo.setBornMinute(minute);
                    updateBornTimeText(hour, minute);
                    updateSaveButton();
                }
            }
        });
        // Stored values double as wheel indexes because of how readIntent lays out the arrays.
        dialog.setDefaultSelection(userInfo.getBornHour(), userInfo.getBornMinute());
        dialog.show();
    }

    private void showProfessionPicker() {
        if (professionOptions == null || professionOptions.length == 0) {
            return;
        }
        WheelPickerDialog dialog = new WheelPickerDialog(this, professionOptions);
        dialog.setTitle(getString(R.string.user_profession));
        dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(WheelPickerDialog dialog, String chosenText) {
                if (!TextUtils.isEmpty(chosenText) && userInfo != null) {
                    // If the chosen entry equals the unspecified label, null is stored, and
                    // updateProfessionText shows it grey.
                    userInfo.setProfession(getString(R.string.user_unspecified).equals(chosenText) ? null : chosenText);
                    updateProfessionText(userInfo.getProfession());
                    updateSaveButton();
                }
            }
        });
        // Opens on the stored profession, or on the first entry when none matches.
        dialog.setDefaultIndex(professionIndex(userInfo.getProfession()));
        dialog.show();
    }

    private void showMarriagePicker() {
        if (marriageOptions == null || marriageOptions.length == 0) {
            return;
        }
        WheelPickerDialog dialog = new WheelPickerDialog(this, marriageOptions);
        dialog.setTitle(getString(R.string.user_marriage_state));
        dialog.setConfirmListener(new WheelPickerDialog.OnConfirmListener() {
            @Override
            public void onConfirm(WheelPickerDialog dialog, String chosenText) {
                if (!TextUtils.isEmpty(chosenText) && userInfo != null) {
                    // As with profession: choosing the unspecified label stores null.
                    userInfo.setMarriageState(getString(R.string.user_unspecified).equals(chosenText) ? null : chosenText);
                    updateMarriageText(userInfo.getMarriageState());
                    updateSaveButton();
                }
            }
        });
        dialog.setDefaultIndex(marriageIndex(userInfo.getMarriageState()));
        dialog.show();
    }

    /**
     * Mode-0 finish. It needs a name, then saves without comparing to savedUserInfo, opens the
     * fortune detail for the current date, and closes this screen.
     */
    private void startFortune() {
        if (!userInfo.hasName()) {
            showToast(getString(R.string.user_name_invalid));
            return;
        }

        UserInfoStore.saveUserInfo(this, userInfo);
        FortuneDetailActivity.launch(this, Calendar.getInstance(), true);
        finish();
    }

    /**
     * Order matters. The guards come first; a fetch starts only when equals reports a change; the
     * store is written; the baseline is reloaded; and a broadcast asks other screens to refresh.
     */
    private void save() {
        if (userInfo == null || savedUserInfo == null) {
            return;
        }

        if (!userInfo.hasName()) {
            showToast(getString(R.string.user_name_invalid));
            return;
        }

        // If matchesProfile reports no change, save does nothing at all: no toast, no write and no
        // broadcast.
        if (userInfo.matchesProfile(savedUserInfo)) {
            return;
        }

        // The fetch starts before saveUserInfo and reads the userInfo object directly, so it does
        // not depend on the write below.
        if (!userInfo.equals(savedUserInfo)) {
            fetchBusinessCard();
        }

        UserInfoStore.saveUserInfo(this, userInfo);
        UserInfoStore.saveSuggestUpdate(this, true);
        if (userInfoType == 1) {
            showToast(getString(R.string.user_save_success));
        }

        // The baseline is reloaded from the store, so later updateSaveButton checks compare
        // against what was just persisted.
        savedUserInfo = UserInfoStore.getUserInfo(this);
        saveView.setBackgroundResource(R.drawable.calendar_bg_btn_disable);

        // Asks any registered receiver for this action to refresh its fortune data.
        sendBroadcast(new Intent("kii_action_refresh_fortune"));
    }

    private void fetchBusinessCard() {
        // Each callback checks cardFetched. The first outcome only sets it to true, and later
        // outcomes toast. Success always reloads the chart and redraws the card, including on the
        // first fetch.
        FortuneManager.fetchFortune(this, userInfo, true, false, false,
                new FortuneManager.Listener() {
                    @Override
                    public void onStart() {
                        if (cardFetched) {
                            showToast(getString(R.string.user_fetching_business_card));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (cardFetched) {
                            showToast(getString(R.string.user_fetch_business_card_success));
                        } else {
                            cardFetched = true;
                        }

                        businessCard = FortuneManager.getBaziChart(userInfo);
                        showBusinessCard();
                    }

                    @Override
                    public void onFailure() {
                        if (cardFetched) {
                            showToast(getString(R.string.user_fetch_business_card_failed));
                        } else {
                            cardFetched = true;
                        }
                    }

                    @Override
                    public void onSkipped() {
                        if (cardFetched) {
                            // A skipped fetch toasts only when the network is unavailable;
                            // otherwise it is silent.
                            if (!SystemUtils.isNetworkAvailable(UserInformationActivity.this)) {
                                showToast(getString(R.string.user_fetch_business_card_net_failed));
                            }
                        } else {
                            cardFetched = true;
                        }
                    }
                });
    }

    /**
     * Only mode 1 has a save button. When matchesProfile reports no change, the button is made
     * unclickable and shown with the disabled background.
     */
    private void updateSaveButton() {
        if (userInfoType == 1) {
            if (userInfo.matchesProfile(savedUserInfo)) {
                saveView.setClickable(false);
                saveView.setBackgroundResource(R.drawable.calendar_bg_btn_disable);
            } else {
                saveView.setClickable(true);
                saveView.setBackgroundResource(R.drawable.calendar_bg_btn_red);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard for the name field is hidden before each picker opens, so it does not stay
        // up behind the dialog.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.user_information_birthday_choose:
                SystemUtils.hideSoftInput(this, nameEdit);

                showDatePicker();
                break;
            case R.id.user_information_born_time:
                SystemUtils.hideSoftInput(this, nameEdit);

                showBornTimePicker();
                break;
            case R.id.user_information_marriage:
                SystemUtils.hideSoftInput(this, nameEdit);

                showMarriagePicker();
                break;
            case R.id.user_information_pfofession:
                SystemUtils.hideSoftInput(this, nameEdit);

                showProfessionPicker();
                break;
            case R.id.user_information_save_view:
                // Each tap is logged before save runs, whether or not save changes anything.
                StatisticsHelper.logEvent(this, "运势_个人信息_保存");
                save();
                break;
            case R.id.user_information_start_fortune_view:
                StatisticsHelper.logEvent(this, "运势_个人信息_开启");
                startFortune();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes first so the later findViewById calls succeed. readIntent sets the
        // mode before bindListeners and refreshView branch on it.
        setContentView(R.layout.activity_user_information);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));

        readIntent(getIntent());
        bindViews();
        bindListeners();
        // refreshView runs last because it fills fields whose listeners must already be attached.
        refreshView();
    }
}

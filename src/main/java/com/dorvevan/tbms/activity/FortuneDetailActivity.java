/*
 * Shows a fortune reading for the stored user profile and a chosen date: a score ring, a
 * description, lucky number, colour and day, a breakdown view, an optional banner ad, and optional
 * month and year sections. launch packs the date and a request flag into intent extras. onCreate
 * reads them, loads data from FortuneManager (from cache first when it holds no period fortune)
 * and renders at once, then fetches fresh data only if the flag is set. Success, failure and skip
 * each reload from FortuneManager and render again. onResume fetches again when the stored profile
 * no longer equals the one last loaded.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.FortuneManager;
import com.dorvevan.tbms.data.UserInfoStore;
import com.dorvevan.tbms.model.ActiveTimedAd;
import com.dorvevan.tbms.model.BannerAd;
import com.dorvevan.tbms.model.BirthProfile;
import com.dorvevan.tbms.model.PeriodFortune;
import com.dorvevan.tbms.model.YearFortune;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.DonutProgress;
import com.dorvevan.tbms.widget.FortunePeriodView;
import com.dorvevan.tbms.widget.FortuneSeparatedView;
import com.bumptech.glide.Glide;
import com.dordenia.library.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class FortuneDetailActivity extends TaibaiBaseActivity implements View.OnClickListener {

    /**
     * A null calendar means today. The month is the zero-based Calendar.MONTH value, and
     * readIntent passes it straight back to Calendar.set, so neither side adds an offset; for
     * example, a March date travels as 2. The keys must match the ones readIntent reads.
     */
    public static void launch(Context context, Calendar calendar, boolean shouldRequest) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("year", calendar.get(Calendar.YEAR));
        params.put("month", calendar.get(Calendar.MONTH));
        params.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        params.put("requestFortune", shouldRequest);

        DateUtils.startActivity(context, FortuneDetailActivity.class, params);
    }

    // ===========================================================================================
    // Fields
    // ===========================================================================================

    private DonutProgress scoreProgress;

    /**
     * The profile the screen last loaded; onResume compares the stored profile with it to decide
     * whether to fetch again.
     */
    private BirthProfile userInfo;
    private Calendar date;
    private PeriodFortune fortune;
    private ActiveTimedAd monthData;
    private YearFortune yearData;

    // 启动时是否立即请求运势
    private boolean shouldRequest = false;

    // ===========================================================================================
    // Views
    // ===========================================================================================

    private View contentLayout;
    private View loadingLayout;
    private View emptyLayout;

    private TextView userNameView;
    private TextView birthdayView;
    private TextView weekDateView;

    private TextView descriptionView;
    private View editInfoView;

    private TextView luckNumberView;
    private TextView luckColorView;
    private TextView luckDayView;

    private FortuneSeparatedView separatedView;

    private View adLayout;
    private ImageView adImage;
    private TextView adTitle;
    private TextView adDesc;
    private TextView adButton;

    private View monthDivider;
    private View yearDivider;

    private FortunePeriodView monthView;
    private FortunePeriodView yearView;

    // ===========================================================================================
    // Lifecycle
    // ===========================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fortune_detail);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));

        // logic
        readIntent(getIntent());
        // view
        bindViews();
        bindListeners();

        loadData();
        renderFortune();

        requestOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fetch starts only for a non-null profile that is not equal to the last loaded one, for
        // example after the user edits it in the screen opened from the edit-information view.
        BirthProfile newInfo = UserInfoStore.getUserInfo(this);
        if (newInfo != null && !newInfo.equals(userInfo)) {
            requestFortune();
        }
    }

    /**
     * The date defaults to now and is replaced only when all three extras are present, with -1
     * marking an absent one. Calendar.set(year, month, day) keeps the current time of day.
     * shouldRequest keeps its false default when its extra is absent.
     */
    private void readIntent(Intent intent) {
        date = Calendar.getInstance();
        if (intent != null) {
            int year = intent.getIntExtra("year", -1);
            int month = intent.getIntExtra("month", -1);
            int day = intent.getIntExtra("day", -1);
            if (year != -1 && month != -1 && day != -1) {
                date.set(year, month, day);
            }

            if (intent.hasExtra("requestFortune")) {
                shouldRequest = intent.getBooleanExtra("requestFortune", false);
            }
        }
    }

    private void bindViews() {
        editInfoView = findViewById(R.id.fortune_detail_edit_information);
        userNameView = findViewById(R.id.fortune_detail_user_name_view);
        birthdayView = findViewById(R.id.fortune_detail_user_birthday_view);
        weekDateView = findViewById(R.id.fortune_detail_week_date);

        scoreProgress = findViewById(R.id.fortune_general_score);
        descriptionView = findViewById(R.id.fortune_general_description);

        luckNumberView = findViewById(R.id.fortune_luck_number);
        luckColorView = findViewById(R.id.fortune_luck_color);
        luckDayView = findViewById(R.id.fortune_luck_day);

        separatedView = findViewById(R.id.fortune_separated_view);

        contentLayout = findViewById(R.id.fortune_content_layout);
        loadingLayout = findViewById(R.id.fortune_loading_layout);
        emptyLayout = findViewById(R.id.fortune_empty_layout);

        adLayout = findViewById(R.id.fortune_ad_layout);
        adImage = findViewById(R.id.fortune_ad_image);
        adTitle = findViewById(R.id.fortune_ad_title);
        adDesc = findViewById(R.id.fortune_ad_desc);
        adButton = findViewById(R.id.fortune_ad_btn);

        monthDivider = findViewById(R.id.fortune_month_divider);
        yearDivider = findViewById(R.id.fortune_year_divider);
        monthView = findViewById(R.id.fortune_month_view);
        yearView = findViewById(R.id.fortune_year_view);
    }

    private void bindListeners() {
        findViewById(R.id.title_back).setOnClickListener(this);
        editInfoView.setOnClickListener(this);
    }

    /**
     * Back only finishes, and the title back button goes through here too.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;

            case R.id.fortune_detail_edit_information:
                // Opens UserInformationActivity through startBusinessCard; on return, onResume
                // fetches again if the stored profile changed.
                UserInformationActivity.startBusinessCard(this);
                break;

            default:
                break;
        }
    }

    // ===========================================================================================
    // Controller
    // ===========================================================================================

    private void loadData() {
        // Reads everything from FortuneManager synchronously and loads the cache only when no
        // period fortune is held. Rereading userInfo here makes the newest profile the baseline
        // for onResume. Any of the three results may be null, and the render methods handle each
        // case.
        userInfo = UserInfoStore.getUserInfo(this);

        if (!FortuneManager.hasPeriodFortune()) {
            FortuneManager.loadFromCache(this);
        }

        fortune = FortuneManager.getPeriodFortune(userInfo, date, true);
        monthData = FortuneManager.getMonthFortune(userInfo, date);
        yearData = FortuneManager.getYearFortune(userInfo, date);
    }

    private void requestFortune() {
        showLoading();
        // Fetches for the profile as stored now rather than the userInfo field, which loadData
        // updates once a callback arrives.
        FortuneManager.fetchFortune(this, UserInfoStore.getUserInfo(this), true, false,
                false, fortuneListener);
    }

    private void requestOnStart() {
        if (shouldRequest) {
            requestFortune();
        }
    }

    /**
     * Extends EmptyListener so only the callbacks needed here are overridden. Failure and skip
     * also reload and render, so whatever FortuneManager already holds replaces the loading
     * layout, or the error layout appears.
     */
    private FortuneManager.Listener fortuneListener = new FortuneManager.EmptyListener() {
        @Override
        public void onStart() {
            showToast(getString(R.string.fetch_fortune));
        }

        @Override
        public void onSuccess() {
            loadData();
            renderFortune();
        }

        @Override
        public void onFailure() {
            showToast(getString(R.string.fetch_fortune_failed));
            loadData();
            renderFortune();
        }

        @Override
        public void onSkipped() {
            loadData();
            renderFortune();
        }
    };

    // ===========================================================================================
    // Render
    // ===========================================================================================

    private void renderFortune() {
        // Without a period fortune the error layout is shown, with its image and text chosen by
        // whether the network is available right now. With a fortune but no profile nothing
        // changes, so a loading layout shown by requestFortune stays up.
        if (fortune == null) {
            showError(!SystemUtils.isNetworkAvailable(this));
            return;
        }

        if (userInfo == null) {
            return;
        }
        showContent();

        userNameView.setText(userInfo.getName());
        String birthday = userInfo.getBornYear() + "" + userInfo.getBornMonth()
                + "" + userInfo.getBornDay() + "";
        birthdayView.setText(birthday);

        SimpleDateFormat sdf = new SimpleDateFormat("");
        String beginDate = sdf.format(fortune.getStartTime().getTime());
        String endDate = sdf.format(fortune.getEndTime().getTime());
        weekDateView.setText("(" + beginDate + "~" + endDate + ")");

        scoreProgress.setProgress(fortune.getTotalIndex());
        // Two ideographic spaces (U+3000) indent the first line of the description.
        descriptionView.setText("\u3000\u3000" + fortune.getTotalAnalysis());

        luckNumberView.setText(fortune.getLuckyNum());
        luckColorView.setText(fortune.getLuckyColor());
        luckDayView.setText(fortune.getLuckyDay());

        separatedView.bindFortune(fortune);

        bindAd(fortune);
        renderMonthPeriod();
        renderYearPeriod();
    }

    private void renderMonthPeriod() {
        // The month section needs data that is also active; the year section below needs only
        // non-null data.
        if (monthData == null || !monthData.isActive()) {
            monthView.setVisibility(View.GONE);
            monthDivider.setVisibility(View.GONE);
            return;
        }
        monthView.setVisibility(View.VISIBLE);
        monthDivider.setVisibility(View.VISIBLE);
        monthView.setTitleString("");
        monthView.bindFortune(monthData);
    }

    private void renderYearPeriod() {
        if (yearData == null) {
            yearView.setVisibility(View.GONE);
            yearDivider.setVisibility(View.GONE);
            return;
        }
        yearView.setVisibility(View.VISIBLE);
        yearDivider.setVisibility(View.VISIBLE);
        yearView.setTitleString(yearData.getTitle());
        yearView.bindFortune(yearData);
    }

    private void bindAd(PeriodFortune fortune) {
        // The ad layout is hidden when the fortune has no teletext ad; otherwise the icon, title,
        // description and button text come from that ad, and the button opens it.
        if (fortune == null || fortune.getTeletextAd() == null) {
            adLayout.setVisibility(View.GONE);
        } else {
            adLayout.setVisibility(View.VISIBLE);

            final BannerAd bannerAd = fortune.getTeletextAd();
            Glide.with(this).load(bannerAd.getIcon()).into(adImage);
            adTitle.setText(bannerAd.getTitle());
            adDesc.setText(bannerAd.getDesc());
            adButton.setText(bannerAd.getButtonText());
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerAd != null) {
                        bannerAd.open(FortuneDetailActivity.this);
                    }
                }
            });
        }
    }

    /**
     * showLoading, showContent and showError each leave exactly one of the three layouts visible.
     */
    private void showLoading() {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * The retry listener is set again on each call and replaces the previous one; every lookup
     * inside the empty layout is null-checked. A network error picks the no-network image and
     * retry text; any other error picks the request-failed ones.
     */
    private void showError(boolean isNetError) {
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        ImageView emptyImageView = emptyLayout.findViewById(R.id.empty_data_image_view);
        TextView emptyDetailView = emptyLayout.findViewById(R.id.empty_data_detail_text_view);
        View retryButton = emptyLayout.findViewById(R.id.empty_data_retry_button);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestFortune();
                }
            });
        }
        if (isNetError) {
            if (emptyImageView != null) {
                emptyImageView.setImageResource(R.drawable.holidays_img_nonetwork);
            }
            if (emptyDetailView != null) {
                emptyDetailView.setText(R.string.calendar_networking_retry);
            }
        } else {
            if (emptyImageView != null) {
                emptyImageView.setImageResource(R.drawable.holidays_img_error);
            }
            if (emptyDetailView != null) {
                emptyDetailView.setText(R.string.calendar_network_request_failed);
            }
        }
    }

}

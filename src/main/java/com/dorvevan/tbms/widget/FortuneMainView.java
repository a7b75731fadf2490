/*
 * Shows a home-screen card with the user's weekly fortune for a chosen date, or one of three
 * placeholder states when that fortune can't be shown. bindDate reads the stored birth profile and
 * the period fortune from FortuneManager. It then picks the add-profile prompt, the empty state,
 * the network error, a hidden view, or the filled card. Each state toggles the same shared child
 * views and swaps the single click listener on the whole view. refresh asks FortuneManager to
 * fetch data for the stored profile. init, which every constructor calls, must run before either
 * method is used.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.FortuneDetailActivity;
import com.dorvevan.tbms.activity.UserInformationActivity;
import com.dorvevan.tbms.data.FortuneManager;
import com.dorvevan.tbms.data.UserInfoStore;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.model.BirthProfile;
import com.dorvevan.tbms.model.GradeAnalysis;
import com.dorvevan.tbms.model.PeriodFortune;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dordenia.library.util.ResourceUtils;
import com.dordenia.library.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class FortuneMainView extends LinearLayout {

    private Context context;
    /**
     * Date of the fortune now on screen. It is set only when bindDate shows data, and the detail
     * click listener reads it.
     */
    private Calendar selectedDate;
    /**
     * Profile passed to the last refresh, kept to tell whether the stored profile has changed
     * since then.
     */
    private BirthProfile userProfile;
    /**
     * One Toast reused for every message, so a new message replaces the text of the one showing
     * instead of queuing another.
     */
    private Toast toast;

    private View hasDataLayout;
    private View noDataLayout;
    private View mainBackground;
    private View mainContainer;
    private TextView nameView;
    private TextView weekScoreView;
    private TextView analysisView;
    private TextView luckyNumView;
    private TextView luckyColorView;
    private MaskableImageView errorImage;
    private TextView hint1View;
    private TextView hint2View;
    private View titleLayout;
    private TextView weekTimeView;

    /**
     * Installed while no named profile exists; it logs the event and opens the profile entry
     * screen.
     */
    private OnClickListener addClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsHelper.logEvent(context, "首页_添加运势");

            UserInformationActivity.start(getContext());
        }
    };

    /**
     * Click listener for the empty and network-error states only.
     */
    private OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsHelper.logEvent(context, "首页_刷新运势");

            // Without network it only shows the retry toast and skips the fetch entirely.
            if (!SystemUtils.isNetworkAvailable(v.getContext())) {
                showToast(v.getContext(), v.getContext().getString(R.string.calendar_networking_retry));
                return;
            }

            // The profile is read again at click time rather than taken from userProfile, which
            // stays null until refresh has run with a stored profile.
            BirthProfile profile = UserInfoStore.getUserInfo(v.getContext());
            // Passes true in the argument position where refresh passes its clean flag. Progress
            // and failure are reported only through toasts, since just onStart and onFailure are
            // overridden.
            FortuneManager.fetchFortune(v.getContext(), profile, true, false, false, new FortuneManager.EmptyListener() {
                @Override
                public void onStart() {
                    showToast(getContext(), getContext().getString(R.string.fetch_fortune));
                }

                @Override
                public void onFailure() {
                    showToast(getContext(), getContext().getString(R.string.fetch_fortune_failed));
                }

            });
        }
    };

    /**
     * Listener for the filled card; it opens the detail screen for selectedDate, which bindDate
     * sets just before installing this listener.
     */
    private OnClickListener detailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsHelper.logEvent(context, "首页_运势");

            FortuneDetailActivity.launch(v.getContext(), selectedDate, false);
        }
    };

    /**
     * Returns whichever analysis is non-null, or the one with the larger index. On a tie the first
     * argument wins, e.g. indexes 80 and 80 return analysis1. Two nulls give null.
     */
    private GradeAnalysis pickHigherScore(GradeAnalysis analysis1, GradeAnalysis analysis2) {
        if (analysis1 == null) {
            return analysis2;
        }
        if (analysis2 == null) {
            return analysis1;
        }

        return analysis1.getIndex() >= analysis2.getIndex() ? analysis1 : analysis2;
    }

    // Category with the highest index among love, money, work and health
    private GradeAnalysis pickBestItem(PeriodFortune fortune) {
        if (fortune == null) {
            return null;
        }

        // Order decides ties: love beats money, then work, then health, because each call keeps
        // the earlier winner when indexes are equal.
        GradeAnalysis analysis = pickHigherScore(fortune.getLove(), fortune.getMoney());
        analysis = pickHigherScore(analysis, fortune.getWork());
        analysis = pickHigherScore(analysis, fortune.getHealth());

        return analysis;
    }

    /**
     * Maps the category code from GradeAnalysis.getTotal to its best-category label: 1 love, 2
     * work, 3 money, 4 health. Any other code gives an empty string, which leaves the prefix in
     * bindDate as a bare colon.
     */
    private String getBestText(int total) {
        switch (total) {
            case 1:
                return getResources().getString(R.string.fortune_love_best);

            case 2:
                return getResources().getString(R.string.fortune_work_best);

            case 3:
                return getResources().getString(R.string.fortune_money_best);

            case 4:
                return getResources().getString(R.string.fortune_health_best);

            default:
                return "";
        }
    }

    public FortuneMainView(Context context) {
        super(context);
        init(context);
    }

    public FortuneMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FortuneMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view and looks up every child the show methods use, so those
     * fields are non-null only after this runs. The error image and both lucky icons get the same
     * colour-state tint.
     */
    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_fortune_info_main, this);
        setOrientation(LinearLayout.VERTICAL);

        hasDataLayout = findViewById(R.id.fortune_has_data_layout);
        noDataLayout = findViewById(R.id.fortune_no_data_layout);
        mainBackground = findViewById(R.id.fortune_main_bg);
        mainContainer = findViewById(R.id.fortune_main_container);
        weekScoreView = findViewById(R.id.fortune_main_week_score);
        nameView = findViewById(R.id.fortune_main_name_view);
        analysisView = findViewById(R.id.fortune_main_fortune_analysis);
        luckyNumView = findViewById(R.id.fortune_detail_lucky_num);
        luckyColorView = findViewById(R.id.fortune_detail_lucky_color);
        errorImage = findViewById(R.id.fortune_main_error_image);
        errorImage.setColorMaskEnable(true);
        errorImage.setColorStateList(getResources().getColorStateList(R.color.event_color_drawable_selector));
        hint1View = findViewById(R.id.fortune_main_hint1);
        hint2View = findViewById(R.id.fortune_main_hint2);
        titleLayout = findViewById(R.id.fortune_main_title);
        weekTimeView = findViewById(R.id.fortune_main_week_time);
        MaskableImageView mNumImage = findViewById(R.id.fortune_detail_lucky_num_icon);
        mNumImage.setColorMaskEnable(true);
        mNumImage.setColorStateList(getResources().getColorStateList(R.color.event_color_drawable_selector));
        MaskableImageView mColorImage = findViewById(R.id.fortune_detail_lucky_color_icon);
        mColorImage.setColorMaskEnable(true);
        mColorImage.setColorStateList(getResources().getColorStateList(R.color.event_color_drawable_selector));

        adjustLayout();
    }

    /**
     * On Lollipop and later, the analysis text gets a 4 dp bottom margin, converted to pixels by
     * ResourceUtils.
     */
    private void adjustLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams pp = (LayoutParams) analysisView.getLayoutParams();
            pp.bottomMargin = ResourceUtils.dpToPx(4.0F);
            analysisView.setLayoutParams(pp);
        }

        // Narrow screens use the short titles
        if (ResourceUtils.getScreenWidth() <= 480) {
            TextView luckyNumTitleView = findViewById(R.id.fortune_detail_lucky_num_title);
            luckyNumTitleView.setText(R.string.fortune_luck_number_short);
            TextView luckyColorTitleView = findViewById(R.id.fortune_detail_lucky_color_title);
            luckyColorTitleView.setText(R.string.fortune_luck_color_short);
        }
    }

    /**
     * No-profile state: it hides the title and data layout and removes the container from layout
     * with GONE. It shows the plus icon with both hints, and tapping anywhere opens profile entry.
     */
    private void showAddPrompt() {
        titleLayout.setVisibility(View.GONE);
        hasDataLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        mainBackground.setBackgroundResource(R.drawable.fortune_bg_index_null_selector);
        mainContainer.setVisibility(View.GONE);
        errorImage.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.fortune_icon_plus);
        hint1View.setVisibility(View.VISIBLE);
        hint1View.setText(R.string.fortune_main_hint1);
        hint2View.setText(R.string.fortune_main_hint2);

        setOnClickListener(addClickListener);
    }

    /**
     * Today's fortune is missing while online. The container stays INVISIBLE so it keeps its
     * layout space, no icon or first hint is shown, and a tap triggers a fetch.
     */
    private void showEmptyState() {
        titleLayout.setVisibility(View.GONE);
        hasDataLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        mainBackground.setBackgroundResource(R.drawable.fortune_bg_index_null_selector);
        mainContainer.setVisibility(View.INVISIBLE);
        errorImage.setVisibility(View.GONE);
        hint1View.setVisibility(View.GONE);
        hint2View.setText(R.string.fortune_main_no_data);

        setOnClickListener(refreshClickListener);
    }

    /**
     * Like showEmptyState, but with the refresh icon and the no-network text. The tap still goes
     * through the network check in refreshClickListener.
     */
    private void showNetworkError() {
        titleLayout.setVisibility(View.GONE);
        hasDataLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
        mainBackground.setBackgroundResource(R.drawable.fortune_bg_index_null_selector);
        mainContainer.setVisibility(View.INVISIBLE);
        errorImage.setVisibility(View.VISIBLE);
        errorImage.setImageResource(R.drawable.fortune_icon_refresh);
        hint1View.setVisibility(View.GONE);
        hint2View.setText(R.string.fortune_main_no_network);

        setOnClickListener(refreshClickListener);
    }

    /**
     * Starts a fetch for the stored profile and does nothing when none is stored. clean is true on
     * the first call, or when the stored profile no longer equals the one last fetched, e.g. after
     * the user edits their birth data. Nothing is bound here; display happens only through
     * bindDate.
     */
    public void refresh() {
        BirthProfile profile = UserInfoStore.getUserInfo(context);
        if (profile != null) {
            boolean clean = userProfile == null || !userProfile.equals(profile);
            userProfile = profile;
            FortuneManager.fetchFortune(context, profile, clean, false, true);
        }
    }

    /**
     * Does nothing for a null or empty message. The first call builds the Toast from the
     * application context so the cached Toast does not keep the passed context; later calls just
     * change its text and show it again.
     */
    public void showToast(Context context, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    /**
     * Picks one of five outcomes for the date. With no named profile it shows the add prompt. With
     * no fortune it shows the empty state (today, online) or the network error (today, offline),
     * or hides the view (any other day). Otherwise it fills the card. A null date leaves the view
     * unchanged.
     */
    public void bindDate(Calendar date) {
        if (date == null) {
            return;
        }

        // Re-shows the view first, since an earlier call for a date other than today may have
        // hidden it.
        setVisibility(View.VISIBLE);
        BirthProfile profile = UserInfoStore.getUserInfo(getContext());
        boolean today = DateUtils.isSameDay(Calendar.getInstance(), date);
        if (profile == null || !profile.hasName()) {
            showAddPrompt();
        } else {
            PeriodFortune fortune = FortuneManager.getPeriodFortune(profile, date, true);
            if (fortune == null) {
                if (today) {
                    if (SystemUtils.isNetworkAvailable(getContext())) {
                        showEmptyState();
                    } else {
                        showNetworkError();
                    }
                } else {
                    setVisibility(View.GONE);
                }
                return;
            }
            // Stored only on this path, so the detail listener never opens a date for which
            // nothing was shown.
            selectedDate = date;

            titleLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
            mainContainer.setVisibility(View.VISIBLE);

            mainBackground.setBackgroundResource(R.drawable.fortune_bg_index_selector);

            // Month and day without zero padding, joined by a tilde inside full-width brackets.
            SimpleDateFormat timeFormat = new SimpleDateFormat("M月d日");
            String start = timeFormat.format(fortune.getStartTime().getTime());
            String end = timeFormat.format(fortune.getEndTime().getTime());
            weekTimeView.setText("（" + start + "~" + end + "）");

            nameView.setText(profile.getName());
            // Concatenating with an empty string turns the int into text; passing the int directly
            // would make setText treat it as a string resource ID.
            weekScoreView.setText("" + fortune.getTotalIndex());
            luckyColorView.setText(fortune.getLuckyColor());
            luckyNumView.setText(fortune.getLuckyNum());

            TextAppearanceSpan prefixSpan = new TextAppearanceSpan(getContext(), R.style.week_fortune_main_analysis_style);
            String prefix = "";
            String best = "";
            // The prefix takes the label of the best category plus a colon, e.g. getTotal 3 gives
            // the money label.
            GradeAnalysis analysis = pickBestItem(fortune);
            if (analysis != null) {
                prefix = getBestText(analysis.getTotal()) + ":";
                best = analysis.getAnalysis();
            }
            // With no analysis text the line is cleared, even if a prefix was built.
            if (TextUtils.isEmpty(best)) {
                analysisView.setText("");
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(prefix).append(" ").append(best);
                // The style span covers only the prefix and its colon. For a prefix of length 5 it
                // spans 0 to 5, leaving the space and the analysis text in the view's own style.
                builder.setSpan(prefixSpan, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                analysisView.setText(builder);
            }

            setOnClickListener(detailClickListener);
        }
    }

}

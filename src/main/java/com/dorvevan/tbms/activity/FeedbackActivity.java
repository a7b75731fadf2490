/*
 * Lets the user write and submit feedback, and shows a paged list of earlier feedback with replies
 * below the input form. The form sits in a list header, so the text box, counter, submit button
 * and contact link scroll with the rows. Loading goes through loadFeedbacks, which the first
 * refresh, a footer tap and a successful submission all call. applyFeedbackPage appends each
 * returned page and advances nextPage. After a submission, needRefresh makes the next successful
 * page replace the list instead of extending it, and clearInput resets nextPage so that page is
 * the first one.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.FeedbackAdapter;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.FeedbackApi;
import com.dorvevan.tbms.model.ApiResponse;
import com.dorvevan.tbms.model.Feedback;
import com.dorvevan.tbms.model.FeedbackPage;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.DropDownListView;
import com.dorvevan.tbms.widget.LoadingDialog;
import com.dordenia.library.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeedbackActivity extends TaibaiBaseActivity {

    /**
     * Hands this class to DateUtils.startActivity with no parameters; onCreate reads nothing from
     * the intent.
     */
    public static void launch(Context context) {
        DateUtils.startActivity(context, FeedbackActivity.class);
    }

    private DropDownListView listView;
    private FeedbackAdapter adapter;
    /**
     * Passed to the adapter at construction and again through setData after each page is appended.
     */
    private List<Feedback> feedbacks;

    private InputMethodManager inputMethodManager;

    // 当前数据页码
    private int nextPage;
    // 是否需要刷新
    private boolean needRefresh;

    private View lookAllTitle;
    private TextView leftCountView;
    private EditText contentEdit;
    private TextView qqContactView;
    private View commitButton;

    /**
     * At most one dialog is tracked here: showLoading dismisses any previous one before creating
     * another, and onDestroy hides it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Order matters: initData creates the list and adapter before initContent attaches the
     * adapter, and refreshFeedbacks does nothing unless initContent has set listView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));
        initData();
        initContent(savedInstanceState);
        refreshFeedbacks();
    }

    @Override
    protected void onDestroy() {
        // A submission still under way would otherwise leak its loading dialog's window.
        hideLoading();
        super.onDestroy();
    }

    protected void initData() {
        // Zero means the first page is requested next; needRefresh keeps its default false until a
        // submission succeeds.
        nextPage = 0;
        feedbacks = new ArrayList<>();
        adapter = new FeedbackAdapter(this, feedbacks);
        adapter.setShowReply(true);
        inputMethodManager = (InputMethodManager) getSystemService("");
    }

    protected void initContent(Bundle savedInstanceState) {
        findViewById(R.id.feedback_top_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.feedback_top_title_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMineFeedback();
            }
        });

        listView = findViewById(R.id.feedback_content_drop_down_list_view);
        // Inflated without a parent and added as a list header, so the input form scrolls together
        // with the feedback rows.
        View headerView = getLayoutInflater().inflate(R.layout.feedback_main_header_view, null);
        bindHeaderViews(headerView);
        // No pull-down refresh and no automatic load at the bottom; more data is fetched only when
        // the footer is tapped.
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(false);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setFooterLoadingText(getString(R.string.feedback_loading_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBottomBegin puts the footer into its loading state; every path through
                // loadFeedbacks ends in onBottomComplete, either at once or inside the callback.
                listView.onBottomBegin();
                loadFeedbacks();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滚动时,收起键盘且取消输入EditText焦点
                View v = getCurrentFocus();
                // Any scroll state change, including the return to idle, hides the keyboard and
                // drops focus from whichever view holds it.
                if (v != null) {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(FeedbackActivity.this.getCurrentFocus().getWindowToken(), 0);
                    }
                    v.clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void bindHeaderViews(View view) {
        leftCountView = view.findViewById(R.id.feedback_content_left_tips_text_view);
        contentEdit = view.findViewById(R.id.feedback_content_edit_text);
        commitButton = view.findViewById(R.id.commit_button);
        qqContactView = view.findViewById(R.id.feedback_qq_contact_view);
        lookAllTitle = view.findViewById(R.id.feedback_look_all_feedback_title);

        // Sets the counter and the box background for the empty state before any text is typed.
        updateLeftCount(0);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // IGNORE
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // IGNORE
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including deleting everything, so the counter always
                // matches the current length.
                int length = TextUtils.isEmpty(s) ? 0 : s.length();
                updateLeftCount(length);
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsHelper.logEvent(FeedbackActivity.this, "");
                submitFeedback();
            }
        });

        String originalText = getString(R.string.feedback_contact_qq_number);
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(originalText);
        // The spans start at the end of the resource text, so only the appended part is coloured
        // and underlined.
        int pos = ssBuilder.length();
        ssBuilder.append("");
        int color = getResources().getColor(R.color.taibai_main_color);
        ssBuilder.setSpan(new ForegroundColorSpan(color), pos, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssBuilder.setSpan(new UnderlineSpan(), pos, ssBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        qqContactView.setText(ssBuilder);
        qqContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 若有联网且跳转QQ成功就无需复制
                if (!SystemUtils.isNetworkAvailable(FeedbackActivity.this)
                        || !DateUtils.openQQ(FeedbackActivity.this, "")) {
                    SystemUtils.copyToClipboard(FeedbackActivity.this, "");
                    showToast(getString(R.string.feedback_clipboard_text));
                }
            }
        });
    }

    /**
     * Formats the counter from the typed length, with 200 as the second format argument. A count
     * above zero also switches the box to the orange background; zero keeps the plain one.
     */
    private void updateLeftCount(int count) {
        if (leftCountView != null) {
            String originalText = getString(R.string.feedback_content_left_count_text);
            String leftCountText = String.format(Locale.getDefault(), originalText,
                    count, 200);
            leftCountView.setText(leftCountText);
            leftCountView.setTextColor(Color.parseColor(count > 0 ? "" : ""));
        }
        if (contentEdit != null) {
            contentEdit.setBackgroundResource(count <= 0 ? R.drawable.feedback_edit_text_background
                    : R.drawable.feedback_edit_text_orange_background);
        }
    }

    /**
     * Validates before sending. Empty text, and text with fewer than 5 characters after trimming,
     * are rejected with a toast; for example "  abc  " is not empty but trims to 3 characters, so
     * it is rejected. The trim applies only to this check; the untrimmed text is what gets sent.
     */
    private void submitFeedback() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.feedback_commit_empty_content_tips_text));
            return;
        }
        if (content.trim().length() < 5) {
            String minTipsText = String.format(Locale.getDefault(),
                    getString(R.string.feedback_commit_less_content_tips_text), 5);
            showToast(minTipsText);
            return;
        }

        // The dialog cannot be cancelled, so the user waits for a callback; both callbacks hide it
        // first.
        showLoading(getString(R.string.feedback_commit_wait_tips_string), false);
        FeedbackApi.submitFeedback(this, content, null,
                null, null, null, new FeedbackApi.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        hideLoading();
                        // A null parse result and a non-success response both go to
                        // showCommitError, which shows the server message when present and the
                        // generic failure text otherwise.
                        ApiResponse response = ApiResponse.parseResponse(result);
                        if (response != null && response.isSuccess()) {
                            onSubmitSuccess();
                        } else {
                            showCommitError(response == null ? null : response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        hideLoading();
                        showCommitError(null);

                    }
                });
    }

    /**
     * clearInput resets nextPage and needRefresh is set before loadFeedbacks. The fetch therefore
     * asks for the first page, passes the first-page guard in loadFeedbacks, and applyFeedbackPage
     * replaces the old list rather than appending to it.
     */
    private void onSubmitSuccess() {
        needRefresh = true;
        clearInput();
        loadFeedbacks();
        showToast(getString(R.string.feedback_commit_content_success_tips));
    }

    private void showCommitError(String message) {
        showToast(TextUtils.isEmpty(message) ? getString(R.string.feedback_commit_content_failed_text) : message);
    }

    private void refreshFeedbacks() {
        if (listView != null) {
            listView.onBottomBegin();
            loadFeedbacks();
        }
    }

    /**
     * Fetches the page at nextPage, 30 items per request.
     */
    protected void loadFeedbacks() {
        if (!SystemUtils.isNetworkAvailable(this)) {
            listView.onBottomComplete();
            showToast(getString(R.string.network_disabled));
            return;
        }
        // 判断当前数据是否为第一页且没有更多数据
        if (!needRefresh && nextPage == 0 && feedbacks != null && feedbacks.size() > 0) {
            showToast(getString(R.string.feedback_no_more_data_text));
            listView.onBottomComplete();
            return;
        }
        FeedbackApi.fetchFeedbackList(this, nextPage,
                30, new FeedbackApi.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The footer is reset before the page is applied, so empty and failed
                        // results leave it in the same state as good ones.
                        listView.onBottomComplete();
                        FeedbackPage page = FeedbackPage.fromString(result);
                        applyFeedbackPage(page);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        listView.onBottomComplete();
                        showToast(getString(R.string.calendar_network_request_failed));
                    }
                });
    }

    /**
     * Only a successful page with at least one item changes state: it clears the list first if a
     * refresh is pending, appends the items and takes nextPage from the page's next index. A null,
     * failed or empty page leaves the list and nextPage as they are and shows the no-more-data
     * toast. The all-feedback title is shown whenever the list holds items afterwards.
     */
    private void applyFeedbackPage(FeedbackPage page) {
        boolean showToast = true;
        if (page != null && page.isSuccess() && page.getList() != null && page.getList().size() > 0) {
            if (needRefresh) {
                // Cleared only once new data has arrived, so a failed refresh keeps the old list
                // on screen and the flag stays set for the next attempt.
                clearFeedbacks();
                needRefresh = false;
            }
            feedbacks.addAll(page.getList());
            nextPage = page.getNextIndex();
            if (adapter != null) {
                adapter.setData(feedbacks);
            }
            showToast = false;
        }
        if (showToast) {
            showToast(getString(R.string.feedback_no_more_data_text));
        }
        lookAllTitle.setVisibility(feedbacks != null && !feedbacks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void clearInput() {
        // Resetting the page here is what makes the fetch after a submission start from the first
        // page.
        nextPage = 0;
        contentEdit.setText("");
    }

    private void clearFeedbacks() {
        if (feedbacks != null) {
            feedbacks.clear();
        }
    }

    private void openMineFeedback() {
        // Opens the screen that loads its list through fetchMyFeedbackList.
        DateUtils.startActivity(this, FeedbackMineActivity.class);
    }

    /**
     * Replaces any dialog that is still open, so only the newest one is tracked; canCancel is
     * passed straight to setCancelable.
     */
    protected void showLoading(String msg, boolean canCancel) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(msg).setCancelable(canCancel);
        loadingDialog.show();
    }

    /**
     * Leaves the field set after dismissing. This runs from onDestroy and from both submit
     * callbacks, and any exception from dismiss is caught and printed instead of propagating.
     */
    protected void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

/*
 * Shows the user's own feedback as a paged list with replies, and loads more only when the list
 * footer is tapped. loadFeedbacks requests the page at nextPage. applyPage appends the result,
 * advances nextPage and switches between the list and an empty-state layout. The first request
 * asks for 5 items and later ones for 30. There is no refresh flag here, so items are only ever
 * appended.
 */
package com.dorvevan.tbms.activity;

import android.os.Bundle;
import android.view.View;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.FeedbackAdapter;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.FeedbackApi;
import com.dorvevan.tbms.model.Feedback;
import com.dorvevan.tbms.model.FeedbackPage;
import com.dorvevan.tbms.widget.DropDownListView;
import com.dordenia.library.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class FeedbackMineActivity extends TaibaiBaseActivity {

    private List<Feedback> feedbacks;
    private DropDownListView listView;
    private FeedbackAdapter adapter;
    private View emptyLayout;

    private int nextPage;

    /**
     * initData must run before initViews, which attaches the adapter, and reloadFeedbacks needs
     * the listView that initViews sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_mine);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));
        initData();
        initViews(savedInstanceState);
        reloadFeedbacks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initData() {
        nextPage = 0;
        feedbacks = new ArrayList<>();
        adapter = new FeedbackAdapter(this, feedbacks);
        adapter.setShowReply(true);
        adapter.setUserName(getString(R.string.feedback_mine_user_name));
    }

    private void initViews(Bundle savedInstanceState) {
        findViewById(R.id.feedback_top_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.feedback_content_drop_down_list_view);
        listView.setDropDownStyle(false);
        listView.setOnBottomStyle(true);
        listView.setAutoLoadOnBottom(false);
        listView.setAdapter(adapter);
        listView.setFooterDefaultText(getString(R.string.feedback_load_more_data));
        listView.setFooterNoMoreText(getString(R.string.feedback_no_more_data));
        listView.setFooterLoadingText(getString(R.string.feedback_loading_data));
        listView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.onBottomBegin();
                loadFeedbacks();
            }
        });
        emptyLayout = findViewById(R.id.feedback_mine_feedback_empty_layout);
        // Hidden at first, so the list stays visible until applyPage decides which of the two to
        // show.
        emptyLayout.setVisibility(View.GONE);
    }

    private void reloadFeedbacks() {
        if (listView != null) {
            listView.onBottomBegin();
            loadFeedbacks();
        }
    }

    private void loadFeedbacks() {
        if (!SystemUtils.isNetworkAvailable(this)) {
            listView.onBottomComplete();
            // applyPage(null) adds nothing but still updates visibility, so starting offline with
            // no items shows the empty layout.
            applyPage(null);
            showToast(getString(R.string.network_disabled));
            return;
        }
        // 判断当前数据是否为第一页且没有更多数据
        if (nextPage == 0 && feedbacks != null && feedbacks.size() > 0) {
            showToast(getString(R.string.feedback_no_more_data_text));
            listView.onBottomComplete();
            return;
        }
        // 数据为空的第一页，展示5条即可
        int pageSize = feedbacks == null || feedbacks.size() <= 0 ? 5
                : 30;
        FeedbackApi.fetchMyFeedbackList(this, nextPage,
                pageSize, new FeedbackApi.Callback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        FeedbackPage page = FeedbackPage.fromString(result);
                        // The page is applied before the footer is reset, the reverse of the order
                        // used on the submit screen.
                        applyPage(page);
                        listView.onBottomComplete();
                    }

                    @Override
                    public void onError(Throwable ex) {
                        applyPage(null);
                        listView.onBottomComplete();
                        showToast(getString(R.string.calendar_network_request_failed));
                    }
                });
    }

    /**
     * A null, failed or empty page leaves the list and nextPage unchanged. Visibility afterwards
     * depends on the list alone, so a failure after earlier items keeps those items on screen.
     */
    private void applyPage(FeedbackPage page) {
        if (page != null && page.isSuccess() && page.getList() != null && page.getList().size() > 0) {
            feedbacks.addAll(page.getList());
            nextPage = page.getNextIndex();
            if (adapter != null) {
                adapter.setData(feedbacks);
            }
        }
        if (feedbacks == null || feedbacks.size() <= 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}

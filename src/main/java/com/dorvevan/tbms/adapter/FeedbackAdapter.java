/*
 * Binds Feedback objects to recycled item_feedback rows and fills every field on each call, so a
 * reused row never keeps another row's text. The display name and whether replies show are set on
 * the adapter and apply to all rows.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.Feedback;

import java.util.List;

/**
 * Feedback rows: who wrote it and when, the text, and the reply below it when there is one and
 * replies are shown.
 */
public class FeedbackAdapter extends BaseAdapter {
    private final Context context;
    private List<Feedback> data;
    private boolean showReply;
    private String userName;

    public FeedbackAdapter(Context context, List<Feedback> data) {
        this.context = context;
        this.data = data;
    }

    public void setShowReply(boolean showReply) {
        this.showReply = showReply;
    }

    /** A name shown for every row instead of the sender's, such as 我 on one's own list. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setData(List<Feedback> data) {
        // A null list is ignored and the previous rows stay.
        if (data != null) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Feedback getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an entry across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback, parent, false);
        }
        Feedback feedback = getItem(position);
        // The adapter's name wins over the sender's; if both are empty, the default name string is
        // shown.
        String name = !TextUtils.isEmpty(userName) ? userName : feedback.getUsername();
        text(convertView, R.id.feedback_item_user_name).setText(
                TextUtils.isEmpty(name) ? context.getString(R.string.feedback_default_user_name) : name);
        text(convertView, R.id.feedback_item_time).setText(feedback.getFeedbackTime());
        text(convertView, R.id.feedback_item_content).setText(feedback.getFeedback());
        // The reply block shows only when replies are enabled and the reply text is non-empty; its
        // fields are filled even when the block is hidden.
        boolean hasReply = showReply && !TextUtils.isEmpty(feedback.getReply());
        convertView.findViewById(R.id.feedback_item_reply_layout).setVisibility(hasReply ? View.VISIBLE : View.GONE);
        text(convertView, R.id.feedback_item_replier).setText(feedback.getReplier());
        text(convertView, R.id.feedback_item_reply).setText(feedback.getReply());
        text(convertView, R.id.feedback_item_reply_time).setText(feedback.getReplyTime());
        return convertView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }
}

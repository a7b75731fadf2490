/*
 * Shows NewsItem objects in recycled item_news rows, loading each row's first picture with Glide
 * and hiding the picture view when the item has none.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.NewsItem;

import java.util.ArrayList;

/**
 * News rows: the title, the source, and the first picture when there is one.
 */
public class NewsListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount works before setItems; setItems keeps the caller's list itself, so
     * later changes to it show after the next notify.
     */
    private ArrayList<NewsItem> items = new ArrayList<>();

    public NewsListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(ArrayList<NewsItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, parent, false);
        }
        NewsItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(item.getNewsTitle());
        ((TextView) convertView.findViewById(R.id.news_item_source)).setText(item.getAuthorName());
        ImageView picture = convertView.findViewById(R.id.news_item_picture);
        // Hiding the view when pic1 is empty also hides any picture a recycled row still holds;
        // Glide is asked only for non-empty addresses.
        picture.setVisibility(TextUtils.isEmpty(item.getPic1()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(item.getPic1())) {
            Glide.with(context).load(item.getPic1()).into(picture);
        }
        return convertView;
    }
}

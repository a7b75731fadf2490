/*
 * Binds one AppInfo per two-hour period to recycled rows, reading its general-purpose fields as
 * period data. Every text of the highlighted row is painted in the main colour and the rest in one
 * fixed dark colour.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.AppInfo;

import java.util.List;

/**
 * The twelve two-hour periods of a day, one row each; the highlighted one (the current period
 * of today) is drawn in the main colour.
 */
public class TimeSlotAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppInfo> items;
    /**
     * -1 matches no position, so nothing is highlighted until setHighlightPosition is called.
     */
    private int highlightPosition = -1;

    public TimeSlotAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setHighlightPosition(int position) {
        highlightPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_huangli_time, parent, false);
        }
        AppInfo item = getItem(position);
        // Every row sets its colour, so a recycled row that was highlighted loses the colour when
        // it is reused.
        int color = position == highlightPosition
                ? context.getResources().getColor(R.color.huangli_main_color) : Color.parseColor("#333333");
        // By the view ids, subtitle is the period's name, title its time range, enabled its luck,
        // summary its clash, suitable and avoid its 宜 and 忌, and tag its directions; null 宜 or 忌
        // shows 无.
        setText(convertView, R.id.huangli_time_name, item.getSubtitle(), color);
        setText(convertView, R.id.huangli_time_range, item.getTitle(), color);
        setText(convertView, R.id.huangli_time_luck, item.isEnabled() ? "吉" : "凶", color);
        setText(convertView, R.id.huangli_time_conflict, item.getSummary(), color);
        setText(convertView, R.id.huangli_time_yi, item.getSuitable() == null ? "无" : item.getSuitable(), color);
        setText(convertView, R.id.huangli_time_ji, item.getAvoid() == null ? "无" : item.getAvoid(), color);
        setText(convertView, R.id.huangli_time_directions, item.getTag(), color);
        return convertView;
    }

    private static void setText(View row, int id, String text, int color) {
        TextView view = row.findViewById(id);
        view.setText(text);
        view.setTextColor(color);
    }
}

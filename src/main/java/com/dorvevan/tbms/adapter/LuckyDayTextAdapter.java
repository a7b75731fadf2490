/*
 * Supplies rows of plain strings, each shown in a single TextView. The yiMode flag chosen at
 * construction decides which pair of background and text-colour selectors every row gets, so one
 * adapter instance draws only one style.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevan.tbms.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyDayTextAdapter extends BaseAdapter{

    private Context context;
    /**
     * Fixed after construction with no setter, so switching style needs a new adapter.
     */
    private boolean yiMode = true;
    private List<String> items = new ArrayList<String>();

    public LuckyDayTextAdapter(Context context, List<String> items, boolean yiMode) {
        this.context = context;
        this.yiMode = yiMode;
        // A null list leaves the empty default, so getCount returns 0.
        if(items != null) {
            this.items = items;
        }
    }

    public String getText(int position) {
        if(position >=0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LuckyDayItemHolder holder;
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_luckyday_inquiry, null);
            holder = new LuckyDayItemHolder();
            holder.text = convertView.findViewById(R.id.lucky_inquiry_item);
            convertView.setTag(holder);
        } else {
            holder = (LuckyDayItemHolder) convertView.getTag();
        }
        // Background and colours are set on every bind, not only at inflation, so a recycled row
        // always gets this adapter's style.
        if(yiMode) {
            holder.text.setBackgroundResource(R.drawable.luckyday_bg_item_yi_selector);
            holder.text.setTextColor(context.getResources().getColorStateList(R.color.luckyday_color_item_yi_text_selector));
        } else {
            holder.text.setBackgroundResource(R.drawable.luckyday_bg_item_ji_selector);
            holder.text.setTextColor(context.getResources().getColorStateList(R.color.luckyday_color_item_ji_text_selector));
        }
        holder.text.setText(items.get(position));
		return convertView;
	}

    private class LuckyDayItemHolder {
        TextView text;
    }
}

/*
 * Feeds a four-column grid of tool entries, each an AdItem with a name and an optional icon URL.
 * Each row view is inflated once with a masked icon and two divider views. On each bind the name
 * is set, and the icon is either loaded through Glide with a default drawable as placeholder and
 * error image, or set to that drawable directly when there is no URL. The dividers are then
 * switched so lines appear only between cells.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.model.AdItem;
import com.dorvevan.tbms.widget.MaskableImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dordenia.library.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MainToolsAdapter extends BaseAdapter {

    private Context context;

    private List<AdItem> items = new ArrayList<AdItem>();

    public MainToolsAdapter(Context context, List<AdItem> toolItems) {
        this.context = context;
        if (toolItems != null) {
            this.items = toolItems;
        }
    }

    public AdItem getTool(int position) {
        if(position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void setItems(List<AdItem> tools) {
        if(tools != null) {
            this.items = tools;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getTool(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainToolsHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_main_tools, null);
            TextView nameView = convertView.findViewById(R.id.main_tools_item_name);
            MaskableImageView iconView = convertView.findViewById(R.id.main_tools_item_icon);
            // The colour mask and its state list are set only when the row is first inflated,
            // since they do not depend on the item.
            iconView.setColorMaskEnable(true);
            iconView.setColorStateList(ResourceUtils.createColorStateList(Color.TRANSPARENT, Color.parseColor("")));
            View verticalLine = convertView.findViewById(R.id.main_tools_item_vertical_line);
            View horizontalLine = convertView.findViewById(R.id.main_tools_item_horizontal_line);

            holder = new MainToolsHolder();
            holder.nameView = nameView;
            holder.iconView = iconView;
            holder.verticalLine = verticalLine;
            holder.horizontalLine = horizontalLine;
            convertView.setTag(holder);
        } else {
            holder = (MainToolsHolder) convertView.getTag();
        }

        AdItem tool = getTool(position);
        // getTool returns null for an out-of-range position, which gives an empty name and the
        // default icon.
        holder.nameView.setText(tool == null ? "" : tool.getName());
        if (tool == null || TextUtils.isEmpty(tool.getIconUrl())) {
            holder.iconView.setImageResource(R.drawable.main_icon_tools_default);
        } else {
            Glide.with(context).load(tool.getIconUrl()).apply(RequestOptions.placeholderOf(R.drawable.main_icon_tools_default).error(R.drawable.main_icon_tools_default)).into(holder.iconView);
        }

        // grid dividers: no vertical line on the last column, no horizontal line on the last row
        holder.verticalLine.setVisibility(View.GONE);
        // rowCount is the ceiling of itemCount / columnCount: for 10 items, 10 % 4 is 2, so
        // rowCount is 10 / 4 + 1 = 3.
        int itemCount = getCount();
        int columnCount = 4;
        int rowCount = itemCount % columnCount == 0 ? itemCount / columnCount : itemCount / columnCount + 1;
        int itemNumber = position + 1;
        // itemNumber is one-based, so a multiple of 4 marks the last column; position 3 gives
        // itemNumber 4 and hides the vertical line.
        if (itemNumber % columnCount == 0) {
            holder.verticalLine.setVisibility(View.GONE);
        } else {
            holder.verticalLine.setVisibility(View.VISIBLE);
        }

        // fullRows + partialRow is the item's one-based row. With 10 items, position 8 gives
        // itemNumber 9, so 2 + 1 = 3, which equals rowCount, and the horizontal line is hidden.
        // Position 3 gives 1 + 0 = 1 and keeps its line.
        int fullRows = itemNumber / columnCount;
        int partialRow = (itemNumber % columnCount == 0) ? 0 : 1;
        if (rowCount == fullRows + partialRow) {
            holder.horizontalLine.setVisibility(View.GONE);
        } else {
            holder.horizontalLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class MainToolsHolder {
        TextView nameView;
        MaskableImageView iconView;
        View verticalLine;
        View horizontalLine;
    }
}

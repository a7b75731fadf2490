/*
 * Fills the rows of a lucky-day result list from CalendarSlot items, showing each date in solar
 * and lunar form plus its weekday and a day-distance label. displayType picks the title text for
 * selected rows and decides which calendar goes in the first date column. getView recycles rows
 * through a holder and hands each item to bindDay, which also colours the row. Slots whose
 * getDaysAway is -1 use the result colours and hide the distance; others use the normal colours,
 * with weekends in the accent colour. The list passed in is kept by reference, not copied.
 */
package com.dorvevan.tbms.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.model.CalendarSlot;
import com.dorvevan.tbms.widget.CalendarPickerDialog.CalendarType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LuckyDayResultAdapter extends BaseAdapter {

    private Context context;
    private CalendarType displayType;
    /**
     * Starts as an empty list so getCount and getDay work when the constructor or setItems
     * receives null.
     */
    private List<CalendarSlot> items = new ArrayList<CalendarSlot>();

    private int textColor;
    private int accentColor;
    private int disabledColor;
    private int resultTextColor;

    public LuckyDayResultAdapter(Context context, CalendarType displayType, List<CalendarSlot> items) {
        this.context = context;
        this.displayType = displayType;
        this.accentColor = this.context.getResources().getColor(R.color.taibai_main_color);
        this.textColor = Color.parseColor("");
        this.disabledColor = Color.parseColor("");
        this.resultTextColor = this.context.getResources().getColor(R.color.lucky_inquiry_result_text_color);
        if (items != null) {
            this.items = items;
        }
    }

    private void bindDay(CalendarSlot item, LuckyDayResultHolder holder) {
        if (item == null || holder == null) {
            return;
        }

        // A copy, so the formatting calls below receive their own Calendar rather than the item's
        // instance.
        Calendar calendar = (Calendar) item.getDate().clone();
        final int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, hence month + 1 in both display strings; solarToLunar is
        // handed the zero-based value as read.
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        StringBuilder titleSelectedBuilder = new StringBuilder();
        titleSelectedBuilder.append(year).append("").append(month + 1).append("");
        StringBuilder dateSelectedBuilder = new StringBuilder();
        dateSelectedBuilder.append(month + 1).append("").append(day).append("");

        String lunarDateString = LunarCalendar.formatLunarYearMonth(LunarCalendar.solarToLunar(year, month, day));
        String lunarDateSelectedString = LunarCalendar.formatLunarDate(calendar);

        // Only selected slots show the title row. The container is explicitly hidden otherwise
        // because a recycled row may still have it visible.
        if (item.isSelected()) {
            holder.titleView.setText(displayType == CalendarType.SOLAR ? titleSelectedBuilder.toString() : lunarDateString);
            holder.titleContainer.setVisibility(View.VISIBLE);
        } else {
            holder.titleContainer.setVisibility(View.GONE);
        }

        // Lunar mode puts the lunar date first and the solar month-day second; solar mode does the
        // reverse, so date1View always holds the leading calendar.
        if (displayType == CalendarType.LUNAR) {
            holder.date1View.setText(lunarDateSelectedString);
            holder.date2View.setText(dateSelectedBuilder.toString());
        } else {
            holder.date1View.setText(dateSelectedBuilder.toString());
            holder.date2View.setText(lunarDateSelectedString);
        }

        String weekdayText = DateUtils.formatWeekday(calendar);
        holder.date3View.setText(weekdayText);

        int daysAway = item.getDaysAway();
        // -1 marks a slot drawn in the result colours with no distance label; any other value
        // takes the normal branch.
        if (daysAway != -1) {
            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                holder.date1View.setTextColor(accentColor);
            } else {
                holder.date1View.setTextColor(textColor);
            }
            holder.date2View.setTextColor(textColor);
            holder.date3View.setTextColor(textColor);
            // Made visible on every bind because a recycled row may have been hidden by an earlier
            // item more than a year away.
            holder.daysAwayView.setVisibility(View.VISIBLE);
            // the distance is only shown for dates up to a year ahead
            if (daysAway > 1) {
                // For example, daysAway 30 shows "30" and 400 hides the label. A value of exactly
                // 1 falls to the last branch below, as does any value that is neither above 1 nor
                // 0.
                if (daysAway <= 365) {
                    holder.daysAwayView.setText(daysAway + "");
                } else {
                    holder.daysAwayView.setVisibility(View.GONE);
                }
            } else if (daysAway == 0) {
                holder.daysAwayView.setText("");
            } else {
                holder.daysAwayView.setText("");
            }

        } else {
            if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
                holder.date1View.setTextColor(disabledColor);
            } else {
                holder.date1View.setTextColor(resultTextColor);
            }
            holder.date2View.setTextColor(resultTextColor);
            holder.date3View.setTextColor(resultTextColor);
            holder.daysAwayView.setVisibility(View.GONE);
        }
    }

    public CalendarSlot getDay(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Empties the held list in place, and that list is the same object the caller passed to the
     * constructor or setItems.
     */
    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the view; rows keep their old layout until notifyDataSetChanged is called or
     * they are rebound.
     */
    public void setDisplayType(CalendarType type) {
        this.displayType = type;
    }


    /**
     * A null list is ignored, leaving the current items shown.
     */
    public void setItems(List<CalendarSlot> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDay(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LuckyDayResultHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_luckyday_inquiry_result, null);
            holder = new LuckyDayResultHolder();
            holder.titleContainer = convertView.findViewById(R.id.lucky_inquiry_title_container);
            holder.titleView = convertView.findViewById(R.id.lucky_inquiry_title);
            holder.date1View = convertView.findViewById(R.id.lucky_inquiry_date1);
            holder.date2View = convertView.findViewById(R.id.lucky_inquiry_date2);
            holder.date3View = convertView.findViewById(R.id.lucky_inquiry_date3);
            holder.daysAwayView = convertView.findViewById(R.id.lucky_inquiry_days_away);
            convertView.setTag(holder);
        } else {
            holder = (LuckyDayResultHolder) convertView.getTag();
        }
        // Reads the list directly rather than through getDay, so position must be in range here.
        CalendarSlot item = items.get(position);
        bindDay(item, holder);
        return convertView;
    }

    private class LuckyDayResultHolder {
        View titleContainer;
        TextView titleView;
        TextView date1View;
        TextView date2View;
        TextView date3View;
        TextView daysAwayView;
    }
}

/*
 * Scrollable view that inflates a layout with five grids and fills each grid with a fixed item
 * list from Almanac. A tap on an item opens the inquiry result screen for that item. The
 * constructor's flag chooses the 宜 or 忌 search; it picks the label text and is passed to every
 * adapter and to the result activity. init inflates first, then looks up the grids, then binds
 * clicks and loads data, because the last two steps use the grid fields.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.LuckyDayInquiryResultActivity;
import com.dorvevan.tbms.adapter.LuckyDayTextAdapter;
import com.dorvevan.tbms.data.Almanac;

import java.util.Arrays;
import java.util.List;

/**
 * 日子查询界面
 */
public class LuckyDayInquiryView extends ScrollView {

    /**
     * Marks which grid a click came from; each constant selects one of the five item lists in the
     * click listener.
     */
    public enum InquiryCategory {
        HOT, LIFE, BUSINESS, BUILDING, SACRIFICE,
    }

    private Context context;

    // 基础数据信息
    private String resultText;
    /**
     * Item lists backing the grids; a tapped position indexes the list of the same category, so
     * each list must match its adapter's order.
     */
    private List<String> hotItems;
    private List<String> lifeItems;
    private List<String> businessItems;
    private List<String> buildingItems;
    private List<String> sacrificeItems;

    // Adapter
    private LuckyDayTextAdapter hotAdapter;
    private LuckyDayTextAdapter lifeAdapter;
    private LuckyDayTextAdapter businessAdapter;
    private LuckyDayTextAdapter buildingAdapter;
    private LuckyDayTextAdapter sacrificeAdapter;

    // 控件部分
    private MeasureGridView hotGrid;
    private MeasureGridView lifeGrid;
    private MeasureGridView businessGrid;
    private MeasureGridView buildingGrid;
    private MeasureGridView sacrificeGrid;

    // true 查询宜，false 查询忌
    private boolean appropriate = true;

    /**
     * The flag is fixed for the view's lifetime, since nothing changes it after init.
     */
    public LuckyDayInquiryView(Context context, boolean appropriate) {
        super(context);
        init(context, appropriate);
    }

    private void initViews() {
        setVerticalScrollBarEnabled(false);
        hotGrid = findViewById(R.id.lucky_inquiry_hot_gridview);
        lifeGrid = findViewById(R.id.lucky_inquiry_life_gridview);
        businessGrid = findViewById(R.id.lucky_inquiry_business_gridview);
        buildingGrid = findViewById(R.id.lucky_inquiry_building_gridview);
        sacrificeGrid = findViewById(R.id.lucky_inquiry_sacrifice_gridview);
    }

    private void init(Context context, boolean appropriate) {
        this.context = context;
        this.appropriate = appropriate;

        // Inflates with this view as the parent, so the grids become children that findViewById on
        // this view can reach.
        LayoutInflater.from(this.context).inflate(R.layout.view_lucky_day_inquiry, this);

        initViews();
        bindClicks();
        loadData();
    }

    /**
     * Each grid gets its own listener tagged with its category; the lists are read only at tap
     * time, so binding before loadData works.
     */
    private void bindClicks() {
        hotGrid.setOnItemClickListener(new GridItemClickListener(InquiryCategory.HOT));
        lifeGrid.setOnItemClickListener(new GridItemClickListener(InquiryCategory.LIFE));
        businessGrid.setOnItemClickListener(new GridItemClickListener(InquiryCategory.BUSINESS));
        buildingGrid.setOnItemClickListener(new GridItemClickListener(InquiryCategory.BUILDING));
        sacrificeGrid.setOnItemClickListener(new GridItemClickListener(InquiryCategory.SACRIFICE));
    }

    /**
     * Inner, non-static class so it can read the outer view's lists, label, context and flag.
     */
    class GridItemClickListener implements AdapterView.OnItemClickListener {

        private InquiryCategory type;

        public GridItemClickListener(InquiryCategory type) {
            this.type = type;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Picks the entry at the tapped position from this listener's category list; the grid
            // and the list share the same order.
            String key = null;
            switch (type) {
                case HOT : {
                    key = hotItems.get(position);
                    break;
                }
                case LIFE : {
                    key = lifeItems.get(position);
                    break;
                }
                case BUSINESS : {
                    key = businessItems.get(position);
                    break;
                }
                case BUILDING : {
                    key = buildingItems.get(position);
                    break;
                }
                case SACRIFICE : {
                    key = sacrificeItems.get(position);
                    break;
                }
            }
            // Launches only when both the item and the label are non-empty. Example: with
            // appropriate true, tapping an item starts the activity with that item and true.
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(resultText)) {
                StringBuffer title = new StringBuffer();
                title.append(context.getString(R.string.huangli_luckyday_inquiry)).append("_")
                        .append(resultText).append("_").append(key);
                LuckyDayInquiryResultActivity.startInquiry(context, key, appropriate);
            }

        }

    }

    private void loadData() {
        // The label chosen by the flag also gates the launch in the click listener.
        resultText = this.context.getString(appropriate ? R.string.huangli_appropriate : R.string.huangli_taboo);

        // Arrays.asList gives fixed-size lists backed by the Almanac arrays.
        hotItems = Arrays.asList(Almanac.DAY_YI_ITEMS);
        lifeItems = Arrays.asList(Almanac.DAY_YI_ITEMS_FULL);
        businessItems = Arrays.asList(Almanac.DAY_JI_ITEMS);
        buildingItems = Arrays.asList(Almanac.WORK_ITEMS);
        sacrificeItems = Arrays.asList(Almanac.RITUAL_ITEMS);

        // Every adapter receives the same flag that the result activity gets.
        hotAdapter = new LuckyDayTextAdapter(getContext(), hotItems, appropriate);
        lifeAdapter = new LuckyDayTextAdapter(getContext(), lifeItems, appropriate);
        businessAdapter = new LuckyDayTextAdapter(getContext(), businessItems, appropriate);
        buildingAdapter = new LuckyDayTextAdapter(getContext(), buildingItems, appropriate);
        sacrificeAdapter = new LuckyDayTextAdapter(getContext(), sacrificeItems, appropriate);

        hotGrid.setAdapter(hotAdapter);
        lifeGrid.setAdapter(lifeAdapter);
        businessGrid.setAdapter(businessAdapter);
        buildingGrid.setAdapter(buildingAdapter);
        sacrificeGrid.setAdapter(sacrificeAdapter);

    }

}

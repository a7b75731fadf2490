/*
 * Shows two swipeable lucky-day inquiry pages under a pair of title tabs: the first page is built
 * with true for 宜 and the second with false for 忌. Swiping calls onPageSelected, and tapping a tab
 * jumps to its page without animation. Both paths restyle the tabs through updateTabStyles so one
 * of them looks selected. A background task fills the Almanac text cache when the pages are set
 * up.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.ViewListPagerAdapter;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.Almanac;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.LuckyDayInquiryView;

import java.util.Arrays;

public class LuckyDayInquiryActivity extends TaibaiBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	// ViewPager
	private ViewPager viewPager;

	// Title
	private TextView appropriateTab; // 宜
	private TextView tabooTab; // 忌

	// Pages
	private LuckyDayInquiryView[] pages = new LuckyDayInquiryView[2];

	/**
	 * 从其他Activity中启动此界面
	 */
	public static void start(Context context) {
		DateUtils.startActivity(context, LuckyDayInquiryActivity.class);
	}

	/**
	 * 更新标题和内容
	 * 
	 * @param appropriate
	 *            是否为宜
	 */
	private void updateTabStyles(boolean appropriate) {
		// The selected tab gets the main colour as text on its selected background, and the other
		// tab gets white text on its plain background.
		int color = getResources().getColor(R.color.taibai_main_color);
		// 宜
		appropriateTab.setTextColor(appropriate ? color : Color.WHITE);
		appropriateTab
				.setBackgroundResource(appropriate ? R.drawable.luckyday_bg_title_left_selected
						: R.drawable.luckyday_bg_title_left);
		// 忌
		tabooTab.setTextColor(appropriate ? Color.WHITE : color);
		tabooTab.setBackgroundResource(appropriate ? R.drawable.luckyday_bg_title_right
				: R.drawable.luckyday_bg_title_right_selected);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckyday_inquiry);
		initStatusBar();
		fitStatusBar(findViewById(R.id.activity_title_bar));

		// 设置TitleBar
		initViews();

		// 设置监听
		bindListeners();

		// 设置Pager
		initPages();
	}

	/**
	 * 设置Header View
	 */
	private void initViews() {
		// 设置左右标题
		appropriateTab = findViewById(R.id.lucky_day_title_appropriate);
		tabooTab = findViewById(R.id.lucky_day_title_taboo);
		// ViewPager
		viewPager = findViewById(R.id.all_important_view_pager);
	}

	/**
	 * 设置监听
	 */
	private void bindListeners() {
		// 返回
		findViewById(R.id.title_back).setOnClickListener(this);
		// 左右标题
		appropriateTab.setOnClickListener(this);
		tabooTab.setOnClickListener(this);

		// ViewPager
		viewPager.addOnPageChangeListener(this);
	}

	/**
	 * 设置Pager
	 */
	private void initPages() {
		// The cache load runs through runInBackground, and the pages below are created without
		// waiting for it.
		runInBackground(new Runnable() {
			@Override
			public void run() {
				Almanac.initTextCache(LuckyDayInquiryActivity.this);
			}
		});

		pages[0] = new LuckyDayInquiryView(this, true);
		pages[1] = new LuckyDayInquiryView(this, false);
		ViewListPagerAdapter<LuckyDayInquiryView> pagerAdapter = new ViewListPagerAdapter<LuckyDayInquiryView>(
				Arrays.asList(pages));
		// Set Adapter
		viewPager.setAdapter(pagerAdapter);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 is the 宜 page.
		updateTabStyles(position == 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;

		// 宜
		case R.id.lucky_day_title_appropriate:
			viewPager.setCurrentItem(0, false);
			// ViewPager reports onPageSelected only when the item changes, so this explicit
			// restyle also covers tapping the tab of the page already shown.
			updateTabStyles(true);
			break;

		// 忌
		case R.id.lucky_day_title_taboo:
			viewPager.setCurrentItem(1, false);
			updateTabStyles(false);
			break;

		default:
			break;
		}
	}
}

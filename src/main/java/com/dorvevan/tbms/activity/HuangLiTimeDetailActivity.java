/*
 * Lists the twelve two-hour periods of one day, each with an hour index, luck, directions and the
 * suitable and avoid text. initData reads the date from the intent, turns it into a day index with
 * LunarCalendar.toJulianDay and builds the rows with buildTimeItems. initViews then hands the rows
 * to TimeSlotAdapter, highlighting and scrolling to the running period when the date is today.
 */
package com.dorvevan.tbms.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.TimeSlotAdapter;
import com.dorvevan.tbms.dao.AlmanacDao;
import com.dorvevan.tbms.dao.AlmanacText;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.model.AppInfo;
import com.dorvevan.tbms.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HuangLiTimeDetailActivity extends TaibaiBaseActivity implements
		View.OnClickListener {

	private List<AppInfo> timeItems;
	/**
	 * Entry i is the period starting at hour 2*i - 1, so entry 0 spans midnight; currentSlot uses
	 * the same order.
	 */
	private static String[] timeSlots = { "23:00~00:59", "01:00~02:59",
			"03:00~04:59", "05:00~06:59", "07:00~08:59", "09:00~10:59",
			"11:00~12:59", "13:00~14:59", "15:00~16:59", "17:00~18:59",
			"19:00~20:59", "21:00~22:59" };

	// UIs
	private TimeSlotAdapter timeAdapter; // 适配器
	private ListView timeListView; // 时辰列表

	/**
	 * -1 means no period is highlighted; it is only changed when the date shown is today.
	 */
	private int currentSlot = -1;
	private Calendar selectedDate;
	private SimpleDateFormat chineseDateFormat;

	public static void start(Context context, Calendar calendar) {
		startWithDate(context, calendar, false);
	}

	public static void startWithDate(Context context, Calendar calendar,
			boolean hideInquiry) {

		if (calendar == null) {
			return;
		}

		// Keys and the zero-based month match what initData reads back.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("year", calendar.get(Calendar.YEAR));
		data.put("month", calendar.get(Calendar.MONTH));
		data.put("day", calendar.get(Calendar.DAY_OF_MONTH));
		DateUtils.startActivity(context, HuangLiTimeDetailActivity.class, data);

	}

	/**
	 * Slot i is given hour 2*i. dayIndex % 60 and i select the row from AlmanacDao.queryHuangliHour.
	 */
	private List<AppInfo> buildTimeItems(int dayIndex) {
		List<AppInfo> timeItems = new ArrayList<AppInfo>();

		// Character i of this string gives the luck of period i; a row is enabled only when that
		// character is 吉.
		String yi = AlmanacText.getHourLuck(dayIndex);
		for (int i = 0; i < 12; i++) {
			// 时辰
			AppInfo item = new AppInfo();
			int hourIndex = LunarCalendar.getHourGanZhiIndex(dayIndex, 2 * i);
			item.setLevel(hourIndex);
			item.setTitle(timeSlots[i]); // 时间
			item.setEnabled(String.valueOf(yi.charAt(i)).equals("吉")); // 吉凶
			item.setSubtitle(LunarCalendar.getBranchName(hourIndex) + "时");
			item.setSummary(AlmanacText.getConflictText(hourIndex, false)
					+ AlmanacText.getSha(hourIndex));
			String[] yiji = AlmanacDao.queryHuangliHour(this, i, dayIndex % 60);
			// Rows keep no suitable or avoid text when the query returns null or not exactly two
			// entries; an empty entry shows 无.
			if (yiji != null && yiji.length == 2) {
				item.setSuitable(TextUtils.isEmpty(yiji[0]) ? "无" : yiji[0]); // 宜
				item.setAvoid(TextUtils.isEmpty(yiji[1]) ? "无" : yiji[1]); // 忌
			}

			// The tag holds four labelled directions joined by two spaces.
			String info = "";
			info += ("财神-" + AlmanacText.getWealthGodDirection(hourIndex));
			info += ("  ");
			info += ("福神-" + AlmanacText.getFortuneGodDirection(hourIndex));
			info += ("  ");
			info += ("生门-" + AlmanacText.getLifeGateDirection(hourIndex));
			info += ("  ");
			info += ("喜神-" + AlmanacText.getJoyGodDirection(hourIndex));
			item.setTag(info);

			timeItems.add(item);
		}

		return timeItems;
	}

	private void initData() {
		// Selected
		selectedDate = Calendar.getInstance();
		Intent intent = getIntent();
		if (intent != null) {
			int year, month, day;
			year = intent.getIntExtra("year", -1);
			month = intent.getIntExtra("month", -1);
			day = intent.getIntExtra("day", -1);
			// All three extras are needed, otherwise today is used; the hour is kept from now,
			// which currentSlot relies on.
			if (year != -1 && month != -1 && day != -1) {
				selectedDate.set(year, month, day);
			}
		}
		int dayIndex = LunarCalendar.toJulianDay(selectedDate.get(Calendar.YEAR),
				selectedDate.get(Calendar.MONTH),
				selectedDate.get(Calendar.DAY_OF_MONTH));
		this.timeItems = buildTimeItems(dayIndex);
		if (DateUtils.isSameDay(selectedDate, Calendar.getInstance())) {
			int h = selectedDate.get(Calendar.HOUR_OF_DAY);
			// Example: hour 23 gives 24 / 2 = 12, wrapped to 0, the 23:00~00:59 period; hour 14
			// gives 15 / 2 = 7, the 13:00~14:59 period.
			this.currentSlot = ((h + 1) / 2) % 12;
		}

		this.chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.getDefault());
	}

	private void initViews() {
		// 标题
		findViewById(R.id.title_back).setOnClickListener(this);

		// 时辰列表
		timeListView = findViewById(R.id.huangli_time_listview);
		timeAdapter = new TimeSlotAdapter(this, timeItems);
		// Stays -1 when the date is not today.
		timeAdapter.setHighlightPosition(currentSlot);
		timeListView.setAdapter(timeAdapter);
		timeListView.setSelection(currentSlot);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huangli_time);
		initStatusBar();
		fitStatusBar(findViewById(R.id.activity_title_bar));
		// 初始化数据
		initData();
		// 初始化组件
		initViews();
	}

}

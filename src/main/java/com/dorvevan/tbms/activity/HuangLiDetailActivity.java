/*
 * Shows an almanac detail page for each day over a fixed span, using a cyclic ViewPager that
 * reuses three HuangLiDetailView pages. The launch date from the intent becomes todayOffset, which
 * counts days from minDate. setCurrentPosition turns a pager position into cycleIndex, the view
 * being shown, and dayOffset, the number of days after minDate. onPageSelected updates that state
 * and the title at once. The views themselves are re-bound by refreshDayPages only through
 * handleMessage, which runs when scrolling goes idle, or right away after a jump without
 * animation.
 */
package com.dorvevan.tbms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.CyclicPagerAdapter;
import com.dorvevan.tbms.adapter.ViewListPagerAdapter;
import com.dorvevan.tbms.dao.AlmanacDao;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.database.TableInfoDao;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.CalendarPickerDialog;
import com.dorvevan.tbms.widget.HuangLiDetailView;
import com.dorvevan.tbms.widget.RollPictureViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class HuangLiDetailActivity extends TaibaiBaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		HuangLiDetailView.HuangLiNavigationListener {
	// Helper //
	private SimpleDateFormat dotDateFormat; // 用于输出日期(.)
	private SimpleDateFormat chineseDateFormat; // 用于输出日期(年月日)
	private BroadcastReceiver timeSetReceiver;
	/**
	 * Delay in ms before the pages are re-bound once scrolling stops. getRebindDelay() makes it 0.
	 */
	private long rebindDelay = 0L;
	/**
	 * Set when a jump is made without animation, so onPageSelected re-binds the pages at once
	 * instead of waiting for the idle scroll state.
	 */
	private boolean pendingSnap = false;
	// 日期相关
	private Calendar selectedDate;
	/**
	 * Bounds of the span you can browse. Calendar.set takes a zero-based month, so minDate falls
	 * in the second month of its year and maxDate is the last day of its year.
	 */
	private Calendar minDate, maxDate;
	/**
	 * The day after minDate and the day before maxDate, bound to neighbour pages when the shown
	 * date sits on a bound.
	 */
	private Calendar secondMinDate, secondMaxDate;
	// 日期换算
	private int cycleIndex = 0;
	/**
	 * Number of days in the span with both bounds counted; it is the modulus used to wrap
	 * dayOffset.
	 */
	private int dayCount = 0;
	/**
	 * Days from minDate to the date shown now; dateAtOffset turns it back into a Calendar.
	 */
	private int dayOffset = 0;
	/**
	 * Days from minDate to the launch date; pager item getOffsetAmount() stands for this day.
	 */
	private int todayOffset = 0;

	// UIs //
	private RollPictureViewPager viewPager; // ViewPager
	private View titleBackView; // Title-返回
	private View titleBackTodayView; // Title-返回今天
	private TextView titleDateText; // Title-当前日期文字
	private View titleDateLayout; // Title-日历
	// 控制显示的View
	private HuangLiDetailView[] dayPages = new HuangLiDetailView[3];

	// ViewPager Adapter //
	private CyclicPagerAdapter pagerAdapter;

	// Current //
	private int currentPage;

	// 隐藏查询入口
	private boolean hideInquiryEntrance = false;

	// I-Calculate
	private int daysBetween(Calendar from, Calendar to) {
		// A null on either side counts as no distance, so callers get 0 rather than an exception.
		if (from == null || to == null) {
			return 0;
		}

		return (int) DateUtils.daysBetween(from.getTimeInMillis(), to.getTimeInMillis());
	}

	/**
	 * 从其他Activity中启动此界面
	 */
	public static void start(Context context) {
		startWithDate(context, Calendar.getInstance(), false);
	}

	/**
	 * 从其他Activity中启动此界面
	 */
	public static void startWithDate(Context context, Calendar calendar,
			boolean hideInquiry) {
		if (calendar == null) {
			return;
		}

		// Month is Calendar's zero-based value. initDates reads these same keys back, including
		// the spelling of the hide key, and passes the values straight to Calendar.set.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("year", calendar.get(Calendar.YEAR));
		data.put("month", calendar.get(Calendar.MONTH));
		data.put("day", calendar.get(Calendar.DAY_OF_MONTH));
		data.put("hide_inquiry_entance", hideInquiry);
		DateUtils.startActivity(context, HuangLiDetailActivity.class, data);
	}

	private class TimeSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateDateTitle();
		}
	}

	private void scrollToDate(Calendar calendar, boolean animated) {
		if (calendar == null) {
			return;
		}

		// Asking for the date already shown does nothing, so no page change and no re-bind happen.
		if (!DateUtils.isSameDay(calendar, dateAtOffset(dayOffset))) {
			pendingSnap = !animated;
			// The target item is given as days from the launch date, selectedDate, which is the
			// day setupPager placed at offset 0.
			viewPager.setCurrentItem(daysBetween(selectedDate, calendar), animated);
		}
	}

	private void setPositionFromOffset(int offset) {
		// Offset 0 is the pager item getOffsetAmount(), which stands for the launch date, so
		// dayOffset becomes the launch day plus offset.
		currentPage = viewPager.getOffsetAmount() + offset;
		cycleIndex = viewPager.getRealPosition(currentPage);
		dayOffset = offset + todayOffset;
	}

	private void setCurrentPosition(int position) {
		currentPage = position;
		cycleIndex = viewPager.getRealPosition(position);

		// Java's % keeps the dividend's sign, hence the fix below. Example: todayOffset 10 and a
		// position 15 items before getOffsetAmount() give -5 % dayCount = -5, raised to dayCount -
		// 5, four days before maxDate, so swiping back past minDate wraps to the end.
		dayOffset = (position - viewPager.getOffsetAmount() + todayOffset)
				% dayCount;
		if (dayOffset < 0) {
			dayOffset += dayCount;
		}
	}

	private Calendar dateAtOffset(int offset) {
		// Clones minDate so the bound itself is never shifted; no range check is made on offset
		// here.
		Calendar calendar = (Calendar) minDate.clone();
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return calendar;
	}

	private void initDates() {
		// Selected
		selectedDate = Calendar.getInstance();

		Intent intent = getIntent();
		if (intent != null) {
			int year, month, day;
			year = intent.getIntExtra("year", -1);
			month = intent.getIntExtra("month", -1);
			day = intent.getIntExtra("day", -1);
			// All three extras must be present, otherwise the date stays today; the time of day is
			// kept from now.
			if (year != -1 && month != -1 && day != -1) {
				selectedDate.set(year, month, day);
			}
			hideInquiryEntrance = intent.getBooleanExtra(
					"hide_inquiry_entance", false);
		}

		rebindDelay = getRebindDelay();
		// Helpers
		dotDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
		chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日",
				Locale.getDefault());
		// minDate maxDate
		minDate = Calendar.getInstance();
		minDate.set(1901, 1, 19);

		secondMinDate = Calendar.getInstance();
		secondMinDate.set(1901, 1, 20);

		maxDate = Calendar.getInstance();
		maxDate.set(2099, 11, 31);
		secondMaxDate = Calendar.getInstance();
		secondMaxDate.set(2099, 11, 30);

		// dayCount todayOffset
		dayCount = Math.abs(daysBetween(minDate, maxDate)) + 1;
		// Math.abs gives a positive distance whichever sign DateUtils.daysBetween uses for this
		// order.
		todayOffset = Math.abs(daysBetween(minDate, selectedDate));
	}

	private void initViews() {
		// Title
		titleBackView = findViewById(R.id.title_back);
		titleDateText = findViewById(R.id.title_date_text_view);
		titleBackTodayView = findViewById(R.id.title_back_today_view);
		titleDateLayout = findViewById(R.id.title_date_view_layout);

		viewPager = findViewById(R.id.view_pager);
	}

	private void bindListeners() {
		// Title-监听
		titleBackView.setOnClickListener(this);
		titleBackTodayView.setOnClickListener(this);
		titleDateLayout.setOnClickListener(this);

		// ViewPager
		viewPager.setOnPageChangeListener(this);
	}

	private void setupPager() {

		for (int i = 0; i < dayPages.length; i++) {
			// Each page gets the flag for hiding the inquiry entrance read in initDates.
			dayPages[i] = new HuangLiDetailView(this, hideInquiryEntrance);
		}

		// Adapter
		pagerAdapter = new CyclicPagerAdapter(new ViewListPagerAdapter<View>(
				Arrays.<View>asList(dayPages)));

		viewPager.setAdapter(pagerAdapter);

		// State is set for the launch date before the first bind, so refreshDayPages and
		// updateDateTitle read a valid dayOffset, and onPageSelected ignores a repeat of this
		// item.
		setPositionFromOffset(0);

		viewPager.setCurrentItem(0);
		refreshDayPages();
		updateDateTitle();
	}

	private void loadAlmanacData() {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = TableInfoDao
						.getWritableDb(HuangLiDetailActivity.this);
				// Without a writable database the three imports are skipped silently.
				if (db == null) {
					return;
				}
				AlmanacDao.importHuangliHours(HuangLiDetailActivity.this, db);
				AlmanacDao.importHuangli(HuangLiDetailActivity.this, db);
				AlmanacDao.importTranslations(HuangLiDetailActivity.this, db);
			}
		});
	}

	private void registerTimeReceiver() {
		timeSetReceiver = new TimeSetReceiver();

		IntentFilter timeIntentFilter = new IntentFilter(
				Intent.ACTION_TIME_CHANGED);

		// A clock change can make another day today, so the title and its back-to-today button are
		// re-evaluated; the receiver stays registered until onDestroy.
		registerReceiver(timeSetReceiver, timeIntentFilter);
	}

	// Unregister TimeReceiver
	private void unregisterTimeReceiver() {
		try {
			if (timeSetReceiver != null) {
				unregisterReceiver(timeSetReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Update Date Title
	private void updateDateTitle() {
		Calendar dayAtOffset = (Calendar) minDate.clone();
		dayAtOffset.add(Calendar.DAY_OF_MONTH, dayOffset);
		titleDateText.setText(dotDateFormat.format(dayAtOffset.getTime()));

		// INVISIBLE rather than GONE keeps the button's space in the title, so the layout does not
		// shift when it hides.
		if (DateUtils.isSameDay(dayAtOffset, Calendar.getInstance())) {
			titleBackTodayView.setVisibility(View.INVISIBLE);
		} else {
			titleBackTodayView.setVisibility(View.VISIBLE);
		}
	}

	private long getRebindDelay() {
		return 0L;
	}

	private void refreshDayPages() {

		Calendar currentDate = dateAtOffset(dayOffset);
		// At maxDate the next page wraps to minDate and the previous page shows secondMaxDate,
		// matching how setCurrentPosition wraps dayOffset.
		if (DateUtils.isSameDay(currentDate, maxDate)) {
			dayPages[(cycleIndex + 0) % dayPages.length].setDate(maxDate);
			dayPages[(cycleIndex + 1) % dayPages.length].setDate(minDate);
			dayPages[(cycleIndex + 2) % dayPages.length]
					.setDate(secondMaxDate);
		} else if (DateUtils.isSameDay(currentDate, minDate)) {
			// At minDate the previous page wraps to maxDate and the next page shows secondMinDate.
			dayPages[(cycleIndex + 0) % dayPages.length].setDate(minDate);
			dayPages[(cycleIndex + 1) % dayPages.length]
					.setDate(secondMinDate);
			dayPages[(cycleIndex + 2) % dayPages.length].setDate(maxDate);
		} else {
			for (int i = 0; i < dayPages.length; i++) {
				// Step i = 0 shows the day, 1 the next day, and 2, one step back in the three-view
				// cycle, the day before. Example with cycleIndex 2: dayPages[2] gets dayOffset,
				// dayPages[0] gets dayOffset + 1, dayPages[1] gets dayOffset - 1.
				int currentIndex = (cycleIndex + i) % dayPages.length;
				int currentDayOffset = dayOffset + i;

				if (i == dayPages.length - 1) {
					currentDayOffset = dayOffset - 1;
				}

				if (dayPages[currentIndex] == null) {
					continue;
				}

				Calendar dayDate = (Calendar) minDate.clone();
				dayDate.add(Calendar.DAY_OF_MONTH, currentDayOffset);
				dayPages[currentIndex].setDate(dayDate);
			}
		}
	}

	private void showDatePicker() {
		CalendarPickerDialog datePickerDialog = new CalendarPickerDialog(this,
				CalendarPickerDialog.PickMode.YEAR_MONTH_DAY);
		datePickerDialog
				.setDateListener(new CalendarPickerDialog.OnDatePickedListener() {

					@Override
					public void onConfirm(CalendarPickerDialog dialog,
							CalendarPickerDialog.PickedDate date) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(date.getYear(), date.getMonth(),
								date.getDay());
						// Not animated, so pendingSnap makes the pages re-bind as soon as the new
						// item is selected.
						scrollToDate(calendar, false);

					}

					@Override
					public void onCancel(CalendarPickerDialog dialog) {

					}

					@Override
					public void onDismiss(CalendarPickerDialog dialog) {

					}
				});

		// The picker opens on the date shown now, not on the launch date.
		datePickerDialog.setDateFromCalendar(dateAtOffset(dayOffset));
		datePickerDialog.show();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	protected void handleMessage(Message msg) {
		// This class only sends message 0, from onPageSelected and onPageScrollStateChanged, and
		// every message re-binds the three pages around dayOffset.
		refreshDayPages();

	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the item already recorded, as setupPager's first item is, leaves state and
		// title untouched.
		if (position == currentPage) {
			return;
		}

		setCurrentPosition(position);
		if (pendingSnap) {
			// Cleared first so only the jump that armed it gets this immediate re-bind.
			pendingSnap = false;
			sendEmptyMessage(0);
		}

		updateDateTitle();
		StatisticsHelper.logEvent(this, "黄历_滑动");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When idle, re-bind after rebindDelay ms. Other states drop a pending re-bind
		// so pages do not change mid-scroll. Removing first keeps at most one queued.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			removeMessages(0);
			sendEmptyMessageDelayed(0, rebindDelay);
		} else {
			removeMessages(0);
		}
	}

	@Override
	public void onPreviousDay() {
		if (viewPager != null) {
			// Steps one day from the shown date without animation, so the pages re-bind at once.
			scrollToDate(dateAtOffset(dayOffset - 1), false);
		}
	}

	@Override
	public void onNextDay() {
		if (viewPager != null) {
			scrollToDate(dateAtOffset(dayOffset + 1), false);
		}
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

		case R.id.title_back_today_view:
			// Scrolls back to the current day; nothing happens if it is already shown.
			scrollToDate(Calendar.getInstance(), false);
			break;

		case R.id.title_date_view_layout:
			showDatePicker();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps below run in this order because setupPager needs minDate and todayOffset from
		// initDates and the pager from initViews.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huangli_detail);
		initStatusBar();
		fitStatusBar(findViewById(R.id.activity_title_bar));

		// 初始化日期
		initDates();
		// 初始化组件
		initViews();
		// 绑定监听
		bindListeners();
		// 设置ViewPager
		setupPager();
		// 加载并更新日历数据
		loadAlmanacData();
		// 注册时间接收
		registerTimeReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerTimeReceiver in onCreate.
		unregisterTimeReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

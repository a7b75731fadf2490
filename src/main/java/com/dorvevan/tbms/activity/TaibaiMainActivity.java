/*
 * Runs the main screen: a title bar with today's solar and lunar date, and a news list topped by
 * an ad view and a fortune view. onCreate builds the views, schedules three delayed messages that
 * handleMessage turns into a calendar refresh, an ad fetch and a silent update check, registers a
 * broadcast receiver, and after 200 ms binds the fortune view, refreshes the ad and loads the
 * first news page. Further pages load only when the list's bottom control is tapped, with
 * pageIndex and loadingMore keeping fetches in order and capped. onResume redraws the date header,
 * and onDestroy dismisses the popup menu and unregisters the receiver.
 */
package com.dorvevan.tbms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.adapter.NewsListAdapter;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.data.AdManager;
import com.dorvevan.tbms.data.CalendarSync;
import com.dorvevan.tbms.data.NewsCallback;
import com.dorvevan.tbms.data.WeatherNewsApi;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.model.NewsItem;
import com.dorvevan.tbms.tracking.StatisticsHelper;
import com.dorvevan.tbms.update.AppUpdater;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.DropDownListView;
import com.dorvevan.tbms.widget.FortuneMainView;
import com.dorvevan.tbms.widget.PictureAdverView;
import com.dordenia.library.util.ResourceUtils;
import com.dordenia.library.util.SystemUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class TaibaiMainActivity extends TaibaiBaseActivity {
	/**
	 * Delays in milliseconds that stagger startup work: message 102020 after 1000, 103040 after
	 * 1200 and 103030 after 2000.
	 */
	private static final int DELAY_UPDATE_DAY = 1000;
	private static final int DELAY_SYNC_DATA = 1200;
	private static final int DELAY_CHECK_UPDATE = 2000;

	/**
	 * True while a news request is in flight; cleared in both callbacks, and while set a further
	 * tap cannot start a parallel fetch.
	 */
	private boolean loadingMore;
	private TextView dateTextView;
	private TextView extraDateTextView;
	private View moreButton;
	private PopupWindow popupMenu;

	private PictureAdverView adverView;
	private FortuneMainView fortuneView;
	private DropDownListView contentListView;
	private NewsListAdapter adapter;

	/**
	 * Next page to request; it starts at 1, grows only on a successful fetch, and loadMoreData
	 * refuses pages above 5, so at most five pages load.
	 */
	private int pageIndex = 1;
	/**
	 * Accumulates every loaded page; the adapter is handed this same list after each append.
	 */
	private ArrayList<NewsItem> items = new ArrayList<NewsItem>();

	private AppUpdater updateChecker;

	/**
	 * A null or empty page leaves the list and adapter untouched.
	 */
	private void appendItems(ArrayList<NewsItem> newItems) {
		if (newItems != null && newItems.size() > 0) {
			items.addAll(newItems);
			adapter.setItems(items);
		}
	}

	private void bindHeaderViews(View headerView) {
		if (headerView == null) {
			return;
		}
		adverView = headerView
				.findViewById(R.id.picture_adver_view);
		fortuneView = headerView
				.findViewById(R.id.calendar_main_fortune_view);
	}

	private void initAdapters() {
		updateChecker = new AppUpdater(this);
		adapter = new NewsListAdapter(this);
	}

	private void initViews() {
		findViewById(R.id.activity_title_bar_huang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticsHelper.logEvent(TaibaiMainActivity.this, "首页_黄历");
				HuangLiDetailActivity.start(TaibaiMainActivity.this);
			}
		});

		dateTextView = findViewById(R.id.title_date_text_view);
		extraDateTextView = findViewById(R.id.title_date_extra_text_view);

		moreButton = findViewById(R.id.activity_title_bar_more);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		contentListView = findViewById(R.id.main_content_drop_down_list_view);
		// Inflated without a parent, then added as the list header, so list positions count it
		// first.
		View headerView = getLayoutInflater().inflate(R.layout.taibai_main_header, null);
		bindHeaderViews(headerView);

		// no pull down to refresh
		contentListView.setDropDownStyle(false);

		// load more from the bottom, but not automatically
		contentListView.setOnBottomStyle(true);
		contentListView.setAutoLoadOnBottom(false);

		// header view
		contentListView.addHeaderView(headerView);

		// bind adapter
		contentListView.setAdapter(adapter);

		contentListView.setFooterDefaultText(getString(R.string.taibai_load_more_data));
		contentListView.setFooterNoMoreText(getString(R.string.taibai_no_more_data));
		contentListView.setFooterLoadingText(getString(R.string.taibai_loading_data));
		// set on load more listener
		contentListView.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer enters its loading state before the fetch; each path through
				// loadMoreData either completes it or leaves that to the request already running.
				contentListView.onBottomBegin();
				loadMoreData();
			}
		});
		contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					StatisticsHelper.logEvent(TaibaiMainActivity.this, "首页_信息流");
					// getItemAtPosition accounts for the header, which yields no NewsItem and is
					// ignored; any exception is printed rather than crashing the tap.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof NewsItem) {
						NewsItem entity = (NewsItem) item;
						WebViewActivity
								.start(TaibaiMainActivity.this, null, entity.getUrl());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Runs on each resume so the header follows the current day even after the screen sat in the
	 * background. The top line uses yyyy.MM.dd; the second is the lunar date and the weekday
	 * separated by two spaces.
	 */
	private void updateDateHeader() {
		Calendar calendar = Calendar.getInstance();
		int[] lunarArrays = LunarCalendar.solarToLunar(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd",Locale.getDefault());
		String strDate = sdf.format(calendar.getTime());
		String dayLabel = DateUtils.formatWeekday(calendar);
		String extraText = LunarCalendar.formatLunarDate(lunarArrays) +"  "+ dayLabel;
		dateTextView.setText(strDate);
		extraDateTextView.setText(extraText);
	}

	private void resetFortune() {
		if (fortuneView != null) {
			fortuneView.refresh();
		}
	}

	private void updateFortuneToday() {
		if (fortuneView != null) {
			fortuneView.bindDate(Calendar.getInstance());
		}
	}

	private void refreshAdver() {
		if (adverView != null) {
			adverView.refresh();
		}
	}

	private void stopAdver() {
		if (adverView != null) {
			adverView.stopAutoScroll();
		}
	}

	/**
	 * Without network only the ad auto-scroll stops; otherwise the ad fetch runs and auto-scroll
	 * stops on success and failure alike.
	 */
	private void syncData() {
		if (!SystemUtils.isNetworkAvailable(this)) {
			stopAdver();
			return;
		}

		AdManager.fetchAdver(this, new NewsCallback() {
			@Override
			public void onSuccess(String result) {
				stopAdver();
			}

			@Override
			public void onFailure(String err) {
				stopAdver();
			}
		});
	}

	/**
	 * Reacts to the refresh broadcasts registered below: one action refreshes the ad view, another
	 * rebinds the fortune view to the current time.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || TextUtils.isEmpty(intent.getAction())) {
				return ;
			}

			String action = intent.getAction();
			if (TextUtils.equals(action, "kii_action_refresh_main_view")) {
				refreshAdver();
			} else if (TextUtils.equals(
					action, "kii_action_refresh_fortune")) {
				updateFortuneToday();
			} else if (TextUtils.equals(action, 
					"kii_action_day_update_finished")) {
			}
		}
	};

	/**
	 * Paired with unregisterRefreshReceiver in onDestroy; failures on either side are printed and
	 * swallowed, so if registration failed the later unregister throws into its catch instead of
	 * crashing.
	 */
	private void registerRefreshReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("kii_action_refresh_main_view");
			filter.addAction("kii_action_refresh_fortune");
			filter.addAction("kii_action_day_update_finished");
			registerReceiver(refreshReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void unregisterRefreshReceiver() {
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field makes repeated calls harmless.
	 */
	private void dismissPopupMenu() {
		if (popupMenu != null) {
			popupMenu.dismiss();
			popupMenu = null;
		}
	}

	/**
	 * Any open menu is dismissed first so only one exists. Each entry logs an event, launches its
	 * screen and closes the menu.
	 */
	private void showPopupMenu() {
		this.dismissPopupMenu();

		View popupLayout = getLayoutInflater().inflate(
				R.layout.popup_menu_layout, null, false);
		if (popupLayout == null) {
			return;
		}

		popupLayout.findViewById(R.id.popup_menu_feedback).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(TaibaiMainActivity.this, "首页_留言板");
						FeedbackActivity.launch(TaibaiMainActivity.this);
						dismissPopupMenu();
					}
				});

		popupLayout.findViewById(R.id.popup_menu_aboutus).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatisticsHelper.logEvent(TaibaiMainActivity.this, "首页_关于我们");
						AboutUsActivity.launch(TaibaiMainActivity.this);
						dismissPopupMenu();
					}
				});

		popupLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		popupMenu = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupMenu.setAnimationStyle(R.style.PopupMenuAnimation);
		// Background, focus and outside touch are set together so a tap outside closes the popup;
		// it is shown 76dp to the left of the more button.
		popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.showAsDropDown(moreButton,
				-ResourceUtils.dpToPx(76.0F), 0);
	}

	@Override
	protected void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}

		// Codes come from the delayed messages sent in onCreate; any other code is ignored.
		if (msg.what == 103030) {
			if (updateChecker != null) {
				updateChecker.checkForUpdateSilently();
			}
		} else if (msg.what == 102020) {
			CalendarSync.refresh(this);
		} else if (msg.what == 103040) {
			syncData();
		}
	}

	protected void loadMoreData() {
		if (!SystemUtils.isNetworkAvailable(this)) {
			contentListView.onBottomComplete();

			showToast(getString(R.string.network_disabled));
			return;
		}

		// Checked before the in-flight guard; e.g. after five successful pages pageIndex is 6, so
		// the toast shows and the footer resets.
		if (pageIndex > 5) {
			showToast(getString(R.string.taibai_no_more_data));
			contentListView.onBottomComplete();
			return;
		}

		// A request is already running; its callback will complete the footer.
		if (loadingMore) {
			return;
		}

		loadingMore = true;
		WeatherNewsApi.fetchNews(this, pageIndex, new NewsCallback() {
			@Override
			public void onSuccess(String result) {
				loadingMore = false;
				// Advanced only on success, so a failed page is requested again on the next tap.
				pageIndex++;

				contentListView.onBottomComplete();
				ArrayList<NewsItem> newItems = WeatherNewsApi.parseNews(result);
				appendItems(newItems);
			}

			@Override
			public void onFailure(String err) {
				loadingMore = false;
				contentListView.onBottomComplete();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initStatusBar();

		fitStatusBar(findViewById(R.id.activity_title_bar));

		initAdapters();
		initViews();

		sendEmptyMessageDelayed(102020,
				DELAY_UPDATE_DAY);
		sendEmptyMessageDelayed(103040, DELAY_SYNC_DATA);
		sendEmptyMessageDelayed(103030,
				DELAY_CHECK_UPDATE);

		registerRefreshReceiver();

		// Runs 200 ms after creation; loadMoreData here fetches page 1.
		runOnMainThreadDelayed(new Runnable() {
					@Override
					public void run() {
						updateFortuneToday();
						refreshAdver();
						resetFortune();
						loadMoreData();
					}
				}, 200L);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An open popup menu would leak its window with the activity.
		dismissPopupMenu();
		unregisterRefreshReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDateHeader();
	}
}

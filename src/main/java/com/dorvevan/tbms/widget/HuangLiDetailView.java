/*
 * Displays one day of almanac data in a scrolling view. The constructor inflates the layout into
 * this view, finds every text view, applies an optional asset font and binds the click handlers.
 * setDate clones the given day and starts a DetailLoadTask. The task's onPreExecute fills the
 * lunar header on the main thread, doInBackground computes the yi/ji lists, the twelve hour
 * entries and the detail texts into a ResultCard, and onPostExecute writes them into the views.
 * Later section clicks read the displayed texts back, look up explanations through AlmanacDao and
 * show them in a HuangliTransDialog; previous and next clicks go to the host context.
 */
package com.dorvevan.tbms.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.activity.HuangLiTimeDetailActivity;
import com.dorvevan.tbms.activity.LuckyDayInquiryActivity;
import com.dorvevan.tbms.dao.AlmanacDao;
import com.dorvevan.tbms.dao.AlmanacText;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.model.ResultCard;
import com.dorvevan.tbms.tracking.StatisticsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 黄历详情视图
 */
public class HuangLiDetailView extends ScrollView implements View.OnClickListener {
    /**
     * Host context. bindListeners casts it to HuangLiNavigationListener, and the click handlers
     * use it for lookups, event logging and starting activities.
     */
    private Context context;

    /**
     * When true, initViews hides the lucky-day search button.
     */
    private boolean hideSearch;

    /**
     * Clone of the last date passed to setDate. The clash explanation and the hour-detail screen
     * read it, and it stays null until setDate is first called.
     */
    private Calendar calendar;
    /**
     * Last result from DetailLoadTask, with the solar, lunar and weekday strings added in
     * onPostExecute.
     */
    private ResultCard detail;
    /**
     * Stays null when the font asset fails to load; the views then keep their default fonts.
     */
    private Typeface typeface;

    /**底部 上一天/下一天 底部点击事件监听*/
    private HuangLiNavigationListener navigationListener;

    /** 日期相关，阴历，年月日等信息展示 */
    private TextView lunarText;
    private TextView extraText;

    /** 宜,忌等信息 */
    private TextView yiText;
    private TextView jiText;
    private View jiriSearchButton;//查吉日 的 点击按钮

    /** 时辰，吉凶*/
    private TextView shichenTitle;
    /**
     * One view per two-hour period; onPostExecute fills them in order from index 0 to 11.
     */
    private TextView[] jixiongTexts = new TextView[12];//吉凶

    /** 财，福神方，喜神方，与生门 信息  */
    private TextView caishenText;
    private TextView fushenText;
    private TextView xishenText;
    private TextView shengmenText;

    /** 黄道吉日 和 详情  */
    private TextView huangdaoTitle;
    private TextView huangdaoContent;

    /** 冲煞 和 详情  */
    private TextView chongshaTitle;
    private TextView chongshaContent;

    /** 五行 和 详情  */
    private TextView wuxingTitle;
    private TextView wuxingContent;

    /** 胎神 占方 和 详情  */
    private TextView taishenTitle;
    private TextView taishenContent;

    /** 彭祖宜忌 和 详情  */
    private TextView pengzuTitle;
    private TextView pengzuContent;

    /** 星宿宜忌 和 详情  */
    private TextView xingxiuTitle;
    private TextView xingxiuContent;

    /** 查看详情 相关*/
    private View detailContainer;

    /**
     * Only constructor. Setup happens in init, and no almanac content appears until setDate is
     * called.
     */
    public HuangLiDetailView(Context context, boolean hideSearch) {
        super(context);
        init(context, hideSearch);
    }

    private void initViews() {
        // 1.去掉 ScrollView ScrollBar
        setVerticalScrollBarEnabled(false);

        // 2.初始化日期部分相关
        lunarText = findViewById(R.id.huangli_lunar_text);
        extraText = findViewById(R.id.huangli_extra_text);

        // 3.初始化 宜  忌
        yiText = findViewById(R.id.huangli_yi);
        jiText = findViewById(R.id.huangli_ji);
        jiriSearchButton = findViewById(R.id.huangli_jiri_search);
        jiriSearchButton.setVisibility(hideSearch ? View.GONE : View.VISIBLE);//查看是否需隐藏 查吉日

        // 4.初始化 时辰  吉凶
        shichenTitle = findViewById(R.id.huangli_shichen_title);

        // Ids in the same order as jixiongTexts, so hour entry i lands in the i-th view.
        int[] resIds = new int[] {
                R.id.huangli_jixiong_0, R.id.huangli_jixiong_1,
                R.id.huangli_jixiong_2, R.id.huangli_jixiong_3,
                R.id.huangli_jixiong_4, R.id.huangli_jixiong_5,
                R.id.huangli_jixiong_6, R.id.huangli_jixiong_7,
                R.id.huangli_jixiong_8, R.id.huangli_jixiong_9,
                R.id.huangli_jixiong_10, R.id.huangli_jixiong_11
        };
        for (int i=0; i<resIds.length; i++) {
            jixiongTexts[i] = findViewById(resIds[i]);
        }

        // 5.初始化 财  福神方  喜神方  生门
        caishenText = findViewById(R.id.huangli_caishen);
        fushenText = findViewById(R.id.huangli_fushen);
        xishenText = findViewById(R.id.huangli_xishen);
        shengmenText = findViewById(R.id.huangli_shengmen);

        // 6.初始化 黄道吉日  信息
        huangdaoTitle = findViewById(R.id.huangli_huangdao_title);
        huangdaoContent = findViewById(R.id.huangli_huangdao_content);

        // 7.初始化  冲煞 信息
        chongshaTitle = findViewById(R.id.huangli_chongsha_title);
        chongshaContent = findViewById(R.id.huangli_chongsha_content);

        // 8.初始化  五行 信息
        wuxingTitle = findViewById(R.id.huangli_wuxing_title);
        wuxingContent = findViewById(R.id.huangli_wuxing_content);

        // 9.初始化 胎神 占方  信息
        taishenTitle = findViewById(R.id.huangli_taishen_title);
        taishenContent = findViewById(R.id.huangli_taishen_content);

        // 10.初始化 彭祖宜忌 信息
        pengzuTitle = findViewById(R.id.huangli_pengzu_title);
        pengzuContent = findViewById(R.id.huangli_pengzu_content);

        // 11.初始化 星宿宜忌 信息
        xingxiuTitle = findViewById(R.id.huangli_xingxiu_title);
        xingxiuContent = findViewById(R.id.huangli_xingxiu_content);

        // 12.初始化 查看详情
        detailContainer = findViewById(R.id.huangli_detail_container);
    }

    /**
     * 初始化函数
     * @param context
     */
    private void init(Context context, boolean hideSearch) {
        // The order matters: applyTypeface and bindListeners use views that initViews found. Any
        // failure is printed and swallowed, which leaves the view partly set up.
        try {
            this.context = context;
            this.hideSearch = hideSearch;


            LayoutInflater.from(this.context).inflate(R.layout.view_huangli_detail, this);
            initViews();
            applyTypeface();
            bindListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing unless all three strings are non-empty. A click whose case broke early, or
     * whose lookup found nothing, therefore opens no dialog.
     */
    private void showDetailDialog(String titleStr, String originStr, String interpretiveStr) {
        if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)
                || TextUtils.isEmpty(interpretiveStr)) {
            return;
        }
        HuangliTransDialog dialog = new HuangliTransDialog(context);
        dialog.setTitle(titleStr).setOriginal(originStr).setInterpretive(interpretiveStr);
        dialog.show();
    }

    private void applyTypeface() {
        try {
            // A failed load leaves typeface null, and the method returns before touching any view.
            typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/songti.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (typeface == null) {
            return;
        }


        lunarText.setTypeface(typeface);

        shichenTitle.setTypeface(typeface);

        huangdaoTitle.setTypeface(typeface);
        chongshaTitle.setTypeface(typeface);
        wuxingTitle.setTypeface(typeface);
        taishenTitle.setTypeface(typeface);
        pengzuTitle.setTypeface(typeface);
        xingxiuTitle.setTypeface(typeface);

        TextView detailTitle = findViewById(R.id.huangli_title_caishen);
        detailTitle.setTypeface(typeface);

        detailTitle = findViewById(R.id.huangli_title_fushen);
        detailTitle.setTypeface(typeface);

        detailTitle = findViewById(R.id.huangli_title_xishen);
        detailTitle.setTypeface(typeface);

        detailTitle = findViewById(R.id.huangli_title_shengmen);
        detailTitle.setTypeface(typeface);
    }

    /**
     * The context must implement HuangLiNavigationListener. If it doesn't, the cast throws, init's
     * catch prints the error, and none of the click listeners here get bound.
     */
    private void bindListeners() {
        // 上一天，下一天切换
        navigationListener = (HuangLiNavigationListener) context;

        jiriSearchButton.setOnClickListener(this);

        findViewById(R.id.huangli_previous_button).setOnClickListener(this);
        findViewById(R.id.huangli_next_button).setOnClickListener(this);

        // A click anywhere in the hour grid opens the hour detail screen for the stored date.
        findViewById(R.id.huangli_jixiong_layout).setOnClickListener(this);

        // All six detail sections share detailClickListener, which picks its behaviour by view id.
        findViewById(R.id.huangli_huangdao).setOnClickListener(detailClickListener);
        findViewById(R.id.huangli_chongsha).setOnClickListener(detailClickListener);
        findViewById(R.id.huangli_wuxing).setOnClickListener(detailClickListener);
        findViewById(R.id.huangli_taishen).setOnClickListener(detailClickListener);
        findViewById(R.id.huangli_pengzu).setOnClickListener(detailClickListener);
        findViewById(R.id.huangli_xingxiu).setOnClickListener(detailClickListener);
    }

    /**
     * Each case logs an event, reads its section's title and content from the views and derives an
     * explanation. A case that breaks early leaves the explanation null, so showDetailDialog does
     * nothing.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            String titleStr = null;
            String originStr = null;
            String interpretiveStr = null;

            switch (v.getId()) {
                case R.id.huangli_huangdao:// 黄道吉日
                    StatisticsHelper.logEvent(context, "黄历_黄道吉日");

                    titleStr = huangdaoTitle.getText().toString();
                    originStr = huangdaoContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // 去掉空格和换行
                    originStr = originStr.replace("\n", "").replaceAll("\\s*", "");
                    // After all whitespace is stripped, at least eight characters are required
                    // before the first two and last two are used as keys.
                    if (originStr.length() < 8) {
                        break ;
                    }

                    // The explanation comes from two lookups. For the stripped text "ABCDEFGH" the
                    // keys are "AB" and "GH". A lookup that finds nothing is skipped, and the
                    // newline is only added before a second translation that was found.
                    StringBuffer sBuffer = new StringBuffer();
                    String huangdaoKey = originStr.substring(0, 2);
                    String trans = AlmanacDao.queryTranslation(context, huangdaoKey);
                    if (!TextUtils.isEmpty(trans)) {
                        sBuffer.append(trans);
                    }
                    huangdaoKey = originStr.substring(originStr.length() - 2, originStr.length());
                    trans = AlmanacDao.queryTranslation(context, huangdaoKey);
                    if (!TextUtils.isEmpty(trans)) {
                        sBuffer.append("\n");
                        sBuffer.append(trans);
                    }

                    interpretiveStr = sBuffer.toString();

                    break;
                case R.id.huangli_chongsha:// 冲煞

                    StatisticsHelper.logEvent(context, "黄历_冲煞");

                    titleStr = chongshaTitle.getText().toString();
                    originStr = chongshaContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // 去掉空格和换行
                    originStr = originStr.replace("\n", "").replaceAll("\\s*", "");
                    // At least six characters are needed for the fixed positions read below.
                    if (originStr.length() < 6) {
                        break ;
                    }

                    // Branch name of the stored day, derived from its Julian day.
                    String branch = LunarCalendar.getBranchName(LunarCalendar.toJulianDay(
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)));

                    // Fills the clash format with the branch and with characters from fixed
                    // positions: index 0, index 3, and the last character twice. For "ABCDEF" the
                    // arguments after the branch are A, D, F and F.
                    interpretiveStr = context.getString(R.string.huangli_format_chongsha,
                            branch, originStr.substring(0, 1), originStr.substring(3, 4),
                            originStr.substring(originStr.length() - 1, originStr.length()),
                            originStr.substring(originStr.length() - 1, originStr.length()));

                    break;
                case R.id.huangli_wuxing:// 五行
                    StatisticsHelper.logEvent(context, "黄历_五行");
                    titleStr = wuxingTitle.getText().toString();
                    originStr = wuxingContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // 去掉空格和换行
                    originStr = originStr.replace("\n", "").replaceAll("\\s*", "");

                    // The whole stripped content is used as a single lookup key.
                    interpretiveStr = AlmanacDao.queryTranslation(context, originStr);

                    break;
                case R.id.huangli_taishen:// 胎神占方
                    StatisticsHelper.logEvent(context, "黄历_胎神");

                    titleStr = taishenTitle.getText().toString();
                    originStr = taishenContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // 去掉空格和换行
                    originStr = originStr.replace("\n", "").replaceAll("\\s*", "");

                    interpretiveStr = AlmanacDao.queryTranslation(context, originStr);

                    break;
                case R.id.huangli_pengzu:// 彭祖百忌
                    StatisticsHelper.logEvent(context, "黄历_彭祖百忌");

                    titleStr = pengzuTitle.getText().toString();
                    originStr = pengzuContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // Each line is translated on its own and the translations are joined by
                    // newlines. The original text shown in the dialog has its lines joined by a
                    // full-width comma instead: content X newline Y is shown as "X，Y" above the
                    // translations of X and Y on two lines.
                    String[] results = originStr.split("\n");
                    originStr = originStr.replace("\n", "，");

                    StringBuffer pengzuBuffer = new StringBuffer();
                    for (int i=0; i<results.length; i++) {
                        pengzuBuffer.append(AlmanacDao.queryTranslation(context, results[i]));
                        if (i < results.length-1) {
                            pengzuBuffer.append("\n");
                        }
                    }
                    interpretiveStr = pengzuBuffer.toString();
                    break;
                case R.id.huangli_xingxiu:// 星宿宜忌
                    StatisticsHelper.logEvent(context, "黄历_星宿");

                    titleStr = xingxiuTitle.getText().toString();
                    originStr = xingxiuContent.getText().toString();

                    if (TextUtils.isEmpty(titleStr) || TextUtils.isEmpty(originStr)) {
                        break ;
                    }

                    // 去掉空格和换行
                    titleStr = titleStr.replace("\n", "").replaceAll("\\s*", "");
                    // Only the title has all whitespace removed; the content loses just its
                    // newlines.
                    originStr = originStr.replace("\n", "");

                    // The key is characters 2 to 4 of the content followed by "宿星", so the content
                    // needs at least five characters once newlines are gone. For "ABCDEFG" the key
                    // starts with "CDE".
                    interpretiveStr = AlmanacDao.queryTranslation(context, originStr.substring(2,5) + "宿星");

                    break;

            }

            showDetailDialog(titleStr, originStr, interpretiveStr);
        }
    };

    /* 上一天，下一天切换 */
    public interface HuangLiNavigationListener {
        void onNextDay();

        void onPreviousDay();
    }

    /**
     * Null is ignored. The date is cloned so that later changes by the caller don't alter the
     * stored day, and each call starts a new background load.
     */
    public void setDate(Calendar cal) {
        if (cal == null) {
            return;
        }

        calendar = (Calendar) cal.clone();

        new DetailLoadTask(calendar).execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.huangli_previous_button:
                // The click is only forwarded to the host; this view's date changes only through
                // setDate.
                if (navigationListener != null) {
                    navigationListener.onPreviousDay();
                }
                break;
            case R.id.huangli_next_button:
                if (navigationListener != null) {
                    navigationListener.onNextDay();
                }
                break;
            case R.id.huangli_jiri_search:
                LuckyDayInquiryActivity.start(context);
                StatisticsHelper.logEvent(context, "黄历_查吉日");
                break;
            case R.id.huangli_jixiong_layout:
                // Passes the stored calendar, which is null if setDate hasn't run yet.
                HuangLiTimeDetailActivity.start(getContext(), calendar);
                StatisticsHelper.logEvent(context, "黄历_时辰宜忌");
                break;

        }
    }

    /**
     * 在子线程进行数据计算
     * 再在主线程回来刷新
     */
    private class DetailLoadTask extends AsyncTask<Calendar, Integer, ResultCard> {
        private Calendar calendar;

        // 年月日
        private String solarDate;
        private String lunarDate;

        private String weekDate;

        /**
         * The task keeps its own copy, so its date stays fixed while it runs.
         */
        DetailLoadTask(Calendar calendar) {
            this.calendar = (Calendar) calendar.clone();
        }

        /**
         * Lunar date array from solarToLunar; element 0 feeds the zodiac animal lookup.
         */
        private int[] currentLunarDate;
        /**
         * These indices are set on the main thread in onPreExecute and read in doInBackground;
         * AsyncTask runs the two in that order.
         */
        private int currentLunarYear;//干支纪年
        private int currentLunarMonth;//干支纪月
        /**
         * Holds the Julian day number from toJulianDay. The day stem-branch name, the day index
         * and the almanac lookups are all derived from it.
         */
        private int currentLunarDay;//干支纪日

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Without a date or the header views the task cancels itself. doInBackground then sees
            // isCancelled and returns null, and AsyncTask skips onPostExecute for a cancelled
            // task.
            if (calendar == null || lunarText == null || extraText == null) {
                cancel(true);
                return;
            }


            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            // The header is set here on the main thread, so it updates before the background work
            // finishes.
            currentLunarDate = LunarCalendar.solarToLunar(year, month, day);
            currentLunarYear = LunarCalendar.getSexagenaryYearIndex(year, month, day);
            currentLunarMonth = LunarCalendar.getMonthIndex(year, month, day);
            currentLunarDay = LunarCalendar.toJulianDay(year, month, day);
            String lunarDateStr = LunarCalendar.formatLunarDate(currentLunarDate);
            String currentLunarDateStr = context.getString(R.string.huangli_format_lunar_date, lunarDateStr);
            lunarText.setText(currentLunarDateStr);

            // The year, month and day names all come from getGanZhiYearName, given the year index,
            // the month index and the Julian day in turn.
            String gzDate = LunarCalendar.getGanZhiYearName(currentLunarYear);

            String shengXiao = LunarCalendar.getZodiacAnimal(currentLunarDate[0]);

            String gzMonth = LunarCalendar.getGanZhiYearName(currentLunarMonth);

            String gzDay =  LunarCalendar.getGanZhiYearName(currentLunarDay);

            weekDate = DateUtils.formatWeekday(calendar);

            // The pattern is formatted with the device's default locale.
            solarDate = "阳历" + new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());

            // The lunar, solar and weekday strings are kept for onPostExecute, which stores them
            // on the result.
            lunarDate = currentLunarDateStr + "," + gzDate + shengXiao + "年，"
                      + gzMonth + "月，" + gzDay + "日";
            extraText.setText(context.getString(R.string.huangli_format_suici,
                    gzDate, shengXiao, gzMonth, gzDay, weekDate));
        }

        @Override
        protected ResultCard doInBackground(Calendar... params) {
            if (isCancelled()) {
                return null;
            }

            ResultCard detail = new ResultCard();

            // 宜、忌的查询索引
            int monthOffset = (currentLunarMonth - 2) % 12;
            // jianchuIndex offsets the day by the month. With a month index of 5 the offset is 3,
            // so a Julian day of 2451545 gives (2451545 - 3) % 12 = 2, and the day index is
            // 2451545 % 60 = 5.
            int jianchuIndex = (currentLunarDay - monthOffset) % 12;
            int dayIndex = currentLunarDay % 60;
            String[] yiji = AlmanacDao.queryHuangli(context, jianchuIndex, dayIndex);
            String yi;
            String ji;
            // Every whitespace character or dot becomes two spaces. An empty entry, a null result,
            // or fewer than two entries shows "无".
            if (yiji != null && yiji.length >= 2) {
                yi = TextUtils.isEmpty(yiji[0]) ? "无" : yiji[0].replaceAll("(?:\\s|\\.)", "  ");
                if (!TextUtils.isEmpty(yiji[1])) {
                    ji = yiji[1].replaceAll("(?:\\s|\\.)", "  ");
                } else {
                    ji = "无";
                }
            } else {
                yi = "无";
                ji = "无";
            }
            detail.setYi(yi);
            detail.setJi(ji);

            // 当天则标出当前时辰
            detail.setCurrentHour(DateUtils.isSameDay(calendar, Calendar.getInstance())
                    ? (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) / 2 % 12 : -1);

            // 时辰 吉凶
            String[] szHours = new String[12];
            // The luck string is indexed by period, so it needs at least twelve characters. Each
            // entry holds the stem, the branch and the luck character on three lines, and hour * 2
            // is passed as the hour of day (period 3 passes 6).
            String hourJiXiong = AlmanacText.getHourLuck(currentLunarDay);
            for (int hour = 0; hour < 12; hour++) {
                int hourGanZhi = LunarCalendar.getHourGanZhiIndex(currentLunarDay, hour * 2);
                szHours[hour] = LunarCalendar.getStemName(hourGanZhi) + "\n"
                        + LunarCalendar.getBranchName(hourGanZhi) + "\n" + hourJiXiong.charAt(hour);
            }
            detail.setHourLucks(szHours);

            detail.setWealthGodDirection(AlmanacText.getWealthGodDirection(currentLunarDay));
            detail.setFortuneGodDirection(AlmanacText.getFortuneGodDirection(currentLunarDay));
            detail.setJoyGodDirection(AlmanacText.getJoyGodDirection(currentLunarDay));
            detail.setLifeGateDirection(AlmanacText.getLifeGateDirection(currentLunarDay));
            detail.setHuangDao(AlmanacText.getHuangDao(currentLunarMonth, currentLunarDay));
            detail.setChongSha(AlmanacText.getConflictText(currentLunarDay, true) + "\n" + AlmanacText.getSha(currentLunarDay));
            detail.setWuXing(AlmanacText.getWuXing(currentLunarMonth, currentLunarDay));
            detail.setTaiShen(AlmanacText.getTaiShen(currentLunarDay));
            detail.setPengZu(AlmanacText.getPengZu(currentLunarDay));
            // Dashes in the XingXiu text become line breaks for display.
            detail.setXingXiu(AlmanacText.getXingXiu(calendar).replace("-", "\n"));

            return detail;
        }


        @Override
        protected void onPostExecute(ResultCard result) {
            if (result == null) {
                return;
            }
            // Stored in the view's detail field together with the three date strings from
            // onPreExecute.
            detail = result;

            detail.setSolarDate(solarDate);// 阳历
            detail.setLunarDate(lunarDate);//农历
            detail.setWeekDate(weekDate);//周几

            // 宜 忌
            yiText.setText(result.getYi());
            jiText.setText(result.getJi());

            // 财  福神方  喜神方  生门
            caishenText.setText(result.getWealthGodDirection());
            fushenText.setText(result.getFortuneGodDirection());
            xishenText.setText(result.getJoyGodDirection());
            shengmenText.setText(result.getLifeGateDirection());

            // 黄道吉日  infos
            huangdaoContent.setText(result.getHuangDao());
            // 冲煞  infos
            chongshaContent.setText(result.getChongSha());
            // 五行  infos
            wuxingContent.setText(result.getWuXing());
            // 胎神占方  infos
            taishenContent.setText(result.getTaiShen());
            // 彭祖百忌  infos
            pengzuContent.setText(result.getPengZu());
            // 星宿  infos
            xingxiuContent.setText(result.getXingXiu());

            // set 时辰 吉凶
            String[] szHours = result.getHourLucks();
            if (szHours != null && szHours.length>0) {
                // doInBackground sets this only for today, as (HOUR_OF_DAY + 1) / 2 % 12: 23:00
                // and 00:00 give 0, 01:00 gives 1 and 13:00 gives 7. Other days get -1, which
                // matches no view.
                int currentHour = result.getCurrentHour();

                int colorBlue = getResources().getColor(R.color.huangli_main_color);
                int colorGrey = Color.parseColor("#333333");

                // Writes szHours[i] into the i-th view, so the array needs twelve entries. Only
                // the view at currentHour gets the main colour; all the others get the fixed
                // colour.
                for (int i=0; i<jixiongTexts.length; i++) {
                    jixiongTexts[i].setText(szHours[i]);
                    jixiongTexts[i].setTextColor((i==currentHour? colorBlue:colorGrey));
                }
            }
        }
    }
}

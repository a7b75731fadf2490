/*
 * Tests the home screen against a mock HTTP server: the header dates, news paging through the
 * footer, retry after a failed page, the no-network toast, ads shown after the sync, the banner
 * indicator's drawing, the tools cache, the more menu, and the token and update work done at
 * start. The @Before method routes news, update and ads. A test can route a path again to change
 * its answer, either before start or between steps. runFor advances the main looper in small steps
 * with real sleeps in between, so answers from other threads can post back. Simulated time in the
 * tests is the sum of those runFor calls.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevan.tbms.MockServerRule;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.Wait;
import com.dorvevan.tbms.data.MainToolsCache;
import com.dorvevan.tbms.lunar.LunarCalendar;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.CircleIndicator;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class TaibaiMainActivityTest {
    @Rule
    public MockServerRule mock = new MockServerRule();

    /**
     * Entries are joined by commas, and each url ends with the title's character count, so a
     * two-character title gives suffix 2. The body is Base64 of the UTF-8 JSON, which the client
     * must decode before parsing. Base64.DEFAULT also inserts line breaks.
     */
    private static MockResponse newsPage(String... titles) {
        StringBuilder data = new StringBuilder();
        for (String title : titles) {
            data.append(data.length() > 0 ? "," : "").append("{\"newsTitle\":\"").append(title)
                    .append("\",\"authorName\":\"太白资讯\",\"url\":\"http://news.example/").append(title.length()).append("\"}");
        }
        String json = "{\"data\":[" + data + "]}";
        return new MockResponse().setBody(Base64.encodeToString(json.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT));
    }

    /**
     * Holds three ads at pos 1 and one each at pos 2, 3 and 4. Each ad is active from 100 s before
     * to 10000 s after the moment the class was loaded, since the constant is built only once.
     */
    private static final String ADS = "{\"width\":\"750\",\"height\":\"300\",\"data\":[" + ad("1") + "," + ad("1") + "," + ad("1")
            + "," + ad("2") + "," + ad("3") + "," + ad("4") + "]}";

    private static String ad(String pos) {
        long now = System.currentTimeMillis() / 1000;
        return "{\"type\":\"web\",\"icon\":\"http://ads.example/" + pos + ".png\",\"title\":\"广告\",\"url\":\"http://ads.example/"
                + pos + "\",\"start\":" + (now - 100) + ",\"end\":" + (now + 10000) + ",\"pos\":\"" + pos + "\",\"duration\":5}";
    }

    @Before
    public void server() {
        mock.route("/api/tqapi/getContentNews", newsPage("冬至", "小寒"));
        mock.route("/api/update", new MockResponse().setBody("{\"ret\":200,\"data\":{\"versionCode\":1}}"));
        mock.route("/api/ads", new MockResponse().setBody(ADS));
    }

    /**
     * Uses millis / 50 steps, each moving the looper clock by 50 ms and then sleeping 15 ms of
     * real time. For example, 400 gives 8 steps: 400 ms simulated and about 120 ms real. A
     * remainder under 50 is dropped.
     */
    private static void runFor(int millis) throws Exception {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }

    private static TaibaiMainActivity start() throws Exception {
        // The 400 ms run after setup lets the first requests, such as news page 1, complete before
        // a test asserts.
        TaibaiMainActivity home = Robolectric.buildActivity(TaibaiMainActivity.class).setup().get();
        runFor(400);
        return home;
    }

    private static ListView news(TaibaiMainActivity home) {
        return (ListView) home.findViewById(R.id.main_content_drop_down_list_view);
    }

    /** News rows, without the header and the footer. */
    private static int rows(TaibaiMainActivity home) {
        return news(home).getAdapter().getCount() - 2;
    }

    /** The news pages asked for so far, in order. */
    private List<String> newsPagesAsked() throws Exception {
        // Takes every request recorded so far, and a taken request is consumed, so a later call
        // sees only newer ones. The page value is read from after "page=" up to the first '&',
        // which assumes another parameter follows it.
        List<String> pages = new ArrayList<>();
        for (int i = mock.server.getRequestCount(); i > 0; i--) {
            String path = mock.server.takeRequest(1, TimeUnit.SECONDS).getPath();
            if (path.contains("getContentNews?")) {
                pages.add(path.substring(path.indexOf("page=") + 5, path.indexOf('&')));
            }
        }
        return pages;
    }

    private static void tapFooter(TaibaiMainActivity home) throws Exception {
        ListView list = news(home);
        // The footer view is created from the adapter's last position and clicked directly, so it
        // does not have to be on screen. The 200 ms run then lets the request go out.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        runFor(200);
    }

    @Test
    public void headerShowsTodayInBothCalendars() throws Exception {
        TaibaiMainActivity home = start();
        Calendar today = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(today.getTime()),
                ((TextView) home.findViewById(R.id.title_date_text_view)).getText().toString());
        // The second header line is the lunar date, two spaces, then the weekday.
        assertEquals(LunarCalendar.formatLunarDate(LunarCalendar.solarToLunar(today)) + "  " + DateUtils.formatWeekday(today),
                ((TextView) home.findViewById(R.id.title_date_extra_text_view)).getText().toString());
        home.findViewById(R.id.activity_title_bar_huang).performClick();
        assertEquals(HuangLiDetailActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsLoadsAPageAPerFooterTapUpToFiveAndOpensRows() throws Exception {
        final TaibaiMainActivity home = start();
        // The first page gives 2 rows, and each footer tap adds 2. Taps for pages 2 to 5 expect 4,
        // 6, 8 and then 10 rows. A sixth tap only shows the no-more toast.
        Wait.until(() -> rows(home) == 2);
        for (int page = 2; page <= 5; page++) {
            final int expected = 2 * page;
            tapFooter(home);
            Wait.until(() -> rows(home) == expected);
        }
        tapFooter(home);
        assertEquals(home.getString(R.string.taibai_no_more_data), ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(home));

        ListView list = news(home);
        // Position 0 is the header, so position 1 is the first news row. Its title is 冬至, two
        // characters long, so its url suffix is 2.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/2", page.getStringExtra("webview_url"));
        // The page list shows that the sixth tap sent no request.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), newsPagesAsked());
    }

    @Test
    public void failedPageIsAskedForAgainAndNoNetworkSaysSo() throws Exception {
        // Routed before start, so page 1 fails and no rows appear. After it is routed again, the
        // footer asks for page 1 a second time, not page 2.
        mock.route("/api/tqapi/getContentNews", new MockResponse().setResponseCode(500));
        final TaibaiMainActivity home = start();
        assertEquals(0, rows(home));
        mock.route("/api/tqapi/getContentNews", newsPage("大寒"));
        tapFooter(home);
        Wait.until(() -> rows(home) == 1);
        assertEquals(Arrays.asList("1", "1"), newsPagesAsked());

        // With no active network, the footer tap only shows a toast and the row count stays at 1.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapFooter(home);
        assertEquals(home.getString(R.string.network_disabled), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(home));
    }

    @Test
    public void adsShowAfterTheSync() throws Exception {
        TaibaiMainActivity home = start();
        View pager = home.findViewById(R.id.picture_adver_view_pager);
        // The ad pager is still gone 400 ms after start, and shows only after another 1200 ms of
        // run time.
        assertEquals(View.GONE, pager.getVisibility());
        runFor(1200);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.picture_adver_pos_top_layout).getVisibility());
        // Only the top layout is visible. The bottom one stays gone, though the ads include every
        // pos from 1 to 4.
        assertEquals(View.GONE, home.findViewById(R.id.picture_adver_pos_bottom_layout).getVisibility());
        home.findViewById(R.id.picture_adver_pos_3).performClick();
        // The ad screen is started through the application, so its intent is read from the
        // application's shadow rather than the activity's.
        Intent target = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("http://ads.example/3", target.getStringExtra("webview_url"));
    }

    @Test
    public void bannerIndicatorFollowsThePageScrollOverItsDots() {
        // The indicator has a left padding of 5 and three dots. It is scrolled halfway from page 0
        // to page 1.
        CircleIndicator indicator = new CircleIndicator(RuntimeEnvironment.getApplication());
        indicator.setPadding(5, 0, 0, 0);
        indicator.setCircleCount(3);
        indicator.onPageScrolled(0, 0.5f, 0);
        final List<RectF> rects = new ArrayList<>();
        // The Canvas subclass records each round rect that draw passes in, as a copy, so a later
        // change to the passed object cannot alter what was recorded.
        indicator.draw(new Canvas() {
            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(new RectF(rect));
            }
        });
        // three outlined dots, their three fills, then the indicator halfway from dot 0 to dot 1
        assertEquals((rects.get(0).left + rects.get(1).left) / 2, rects.get(6).left, 0.01f);
    }

    @Test
    public void toolsAreSavedButTheGridStopsAtItsHiddenColour() throws Exception {
        // The tools answer holds version 7 and one entry.
        mock.route("/api/tools", new MockResponse().setBody("{\"ver\":\"7\",\"data\":[{\"name\":\"八字\",\"category\":\"charge\",\"pos\":\"1\"}]}"));
        // Within the next 1200 ms the grid is expected to throw from MainToolsAdapter.getView. The
        // cached tools are still read afterwards, so the save must happen before the grid draws.
        start();
        try {
            runFor(1200);
            throw new AssertionError("the tools grid got past Color.parseColor(\"\")");
        } catch (StringIndexOutOfBoundsException expected) {
            assertTrue(Arrays.toString(expected.getStackTrace()).contains("MainToolsAdapter.getView"));
        }
        assertEquals("八字", MainToolsCache.loadTools(RuntimeEnvironment.getApplication()).get(0).getName());
    }

    @Test
    public void moreMenuOpensFeedbackAndAbout() throws Exception {
        TaibaiMainActivity home = start();
        home.findViewById(R.id.activity_title_bar_more).performClick();
        // The popup is found through the application's shadow. The menu is opened again before the
        // second item, so that lookup uses a freshly shown popup.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.popup_menu_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.activity_title_bar_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(home);
    }

    @Test
    public void startWorkRefreshesTheTokenAndChecksForAnUpdate() throws Exception {
        // The update route now answers versionCode 2 rather than the default 1, with a user
        // version, a size and an update log.
        mock.route("/api/token", new MockResponse().setBody("{\"ret\":200,\"data\":{\"token\":\"t-42\"}}"));
        mock.route("/api/update", new MockResponse().setBody("{\"ret\":200,\"data\":{\"versionCode\":2,"
                + "\"userVersion\":\"1.1\",\"fileSize\":\"1024\",\"updateLog\":\"新功能\"}}"));
        start();
        // Adding 2000 ms to start's 400 ms gives 2400 ms simulated. After that the token must be
        // stored and the update dialog must show the log text.
        runFor(2000);
        assertEquals("t-42", com.dorvevan.tbms.data.CalendarSync.getToken());
        android.app.Dialog update = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("新功能", ((TextView) update.findViewById(R.id.popup_content_message_content)).getText().toString());
    }
}

/*
 * Walks the fortune features end to end: entering a profile on UserInformationActivity, saving it
 * through UserInfoStore, fetching from the GetFortune route into FortuneDetailActivity and the
 * home card, editing the chart, and FortuneManager's cache. The @Before method routes GetFortune
 * and the update check to fixed answers, and single tests replace those by routing the same prefix
 * again. Wheels are moved by scrolling, so the pickers' own change listeners run as they would for
 * a user. Waits on other threads are mixed with idling the looper for simulated time.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevan.tbms.MockServerRule;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.Wait;
import com.dorvevan.tbms.data.UserInfoStore;
import com.dorvevan.tbms.model.BirthProfile;
import com.dorvevan.tbms.widget.TabSelectorView;
import com.dorvevan.tbms.widget.TinyNumberPicker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FortuneTest {
    @Rule
    public MockServerRule mock = new MockServerRule();

    /** A fortune answer whose week holds today. */
    static String fortune(int index, String luckyNum, String star) {
        // The week runs from two days back to four days ahead, so today always falls inside it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -2);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, 4);
        String range = "\"timeStart\":\"" + format.format(start.getTime()) + "\",\"timeEnd\":\"" + format.format(end.getTime()) + "\"";
        // The same area block is reused for love, work, money and health.
        String area = "{\"index\":" + index + ",\"grade\":\"吉\",\"gradeColor\":\"#e54545\",\"analysis\":\"顺利\"}";
        // index fills totalIndex, while luckyNum and the chart's star vary from call to call, so
        // each test can tell which answer was shown.
        return "{\"ret\":200,\"data\":{\"weeks\":[{" + range + ",\"totalIndex\":" + index + ",\"totalAnalysis\":\"本周平稳\","
                + "\"luckyNum\":\"" + luckyNum + "\",\"luckyColor\":\"红色\",\"luckyDay\":\"周三\",\"love\":" + area
                + ",\"work\":" + area + ",\"money\":" + area + ",\"health\":" + area + "}],"
                + "\"month\":{" + range + ",\"totalAnalysis\":\"本月平稳\"},\"year\":{" + range + ",\"title\":\"年运\",\"totalAnalysis\":\"好\"},"
                + "\"mingpan\":{\"xingxiu\":\"" + star + "\",\"geju\":\"正官格\",\"jiaodayun\":\"3岁交大运\",\"riyuan\":\"日元甲\"}}}";
    }

    @Before
    public void server() {
        // The update check also gets a route, since screens may call it alongside the fortune
        // request.
        mock.route("/frame/api/GetFortune", new MockResponse().setBody(fortune(82, "7", "紫微星")));
        mock.route("/api/update", new MockResponse().setBody("{\"ret\":200,\"data\":{\"versionCode\":1}}"));
    }

    private static void runFor(int millis) throws Exception {
        // millis / 50 steps of 50 ms simulated time, each followed by 20 ms of real sleep;
        // runFor(300) is six steps.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static TinyNumberPicker wheel(Dialog dialog, int id) {
        return (TinyNumberPicker) dialog.findViewById(id);
    }

    /** Moves a wheel by steps items, as a finger would. */
    private static void turn(TinyNumberPicker wheel, int steps) {
        // The wheel shows three rows, so a third of its height is one item; a negative y scroll
        // moves toward larger values.
        wheel.scrollBy(0, -steps * wheel.getHeight() / 3);
    }

    /** Opens the birthday picker and turns its year, month and day wheels. */
    private static Dialog turnBirthday(UserInformationActivity info, int years, int months, int days) {
        info.findViewById(R.id.user_information_birthday_choose).performClick();
        // Lets the picker dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        turn(wheel(picker, R.id.popup_content_wheel_year), years);
        turn(wheel(picker, R.id.popup_content_wheel_month), months);
        turn(wheel(picker, R.id.popup_content_wheel_day), days);
        return picker;
    }

    @Test
    public void profileStartsTheFortuneAndTheHomeCardShowsIt() throws Exception {
        TaibaiMainActivity home = Robolectric.buildActivity(TaibaiMainActivity.class).setup().get();
        // Lets the home screen finish its start work before the card is read.
        runFor(300);
        View card = home.findViewById(R.id.calendar_main_fortune_view);
        assertEquals("添加个人信息", ((TextView) card.findViewById(R.id.fortune_main_hint1)).getText().toString());
        card.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Type 0 opens the form for entering a new profile.
        assertEquals(0, open.getIntExtra("userInformation_type", -1));

        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class, open).setup().get();
        assertEquals("个人信息", ((TextView) info.findViewById(R.id.title_date_text_view)).getText().toString());
        info.findViewById(R.id.user_information_start_fortune_view).performClick();
        // With no name the start button only shows a toast and saves nothing.
        assertEquals(info.getString(R.string.user_name_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(UserInfoStore.getUserInfo(info));

        ((EditText) info.findViewById(R.id.user_information_name_edit_view)).setText("张三");
        ((TabSelectorView) info.findViewById(R.id.user_information_gender_selector)).getChildAt(0).performClick();
        // Turns the wheels from their starting values to the date checked below.
        Dialog picker = turnBirthday(info, 5, -1, 5);
        picker.findViewById(R.id.popup_button_confirm).performClick();
        assertTrue(((TextView) info.findViewById(R.id.user_information_birthday_choose)).getText().toString()
                .startsWith("1990年5月20日"));

        info.findViewById(R.id.user_information_start_fortune_view).performClick();
        BirthProfile saved = UserInfoStore.getUserInfo(info);
        assertEquals("张三", saved.getName());
        // The literal "0" pads the single-digit month, so 1990, 5, 20 gives "19900520".
        assertEquals("19900520", "" + saved.getBornYear() + "0" + saved.getBornMonth() + saved.getBornDay());
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starting the fortune opens the detail screen with requestFortune set.
        assertTrue(detail.getBooleanExtra("requestFortune", false));

        final FortuneDetailActivity fortune = Robolectric.buildActivity(FortuneDetailActivity.class, detail).setup().get();
        Wait.until(() -> fortune.findViewById(R.id.fortune_content_layout).getVisibility() == View.VISIBLE);
        assertEquals("7", ((TextView) fortune.findViewById(R.id.fortune_luck_number)).getText().toString());
        assertEquals("张三", ((TextView) fortune.findViewById(R.id.fortune_detail_user_name_view)).getText().toString());
        RecordedRequest request = mock.server.takeRequest();
        // Other requests, such as the update check, may come first, so they are skipped.
        while (!request.getPath().startsWith("/frame/api/GetFortune")) {
            request = mock.server.takeRequest();
        }
        // The name is UTF-8 encoded, the first gender tab is male, and hour and minute are 0
        // because no time was picked.
        assertTrue(request.getPath(), request.getPath().contains("&name=%E5%BC%A0%E4%B8%89&gender=male&bir=19900520&hour=0&minute=0"));

        runFor(100);
        // The card has picked up the saved fortune, and 82 is its totalIndex.
        assertEquals("82", ((TextView) card.findViewById(R.id.fortune_main_week_score)).getText().toString());
        assertEquals("张三", ((TextView) card.findViewById(R.id.fortune_main_name_view)).getText().toString());
    }

    /**
     * Each call builds a new object with the same fields and saves it as the current profile.
     */
    private static BirthProfile saveProfile() {
        BirthProfile profile = new BirthProfile();
        profile.setName("李四");
        profile.setGender("female");
        profile.setBornYear(1990);
        profile.setBornMonth(5);
        profile.setBornDay(20);
        profile.setBornHour(8);
        profile.setBornMinute(30);
        UserInfoStore.saveUserInfo(RuntimeEnvironment.getApplication(), profile);
        return profile;
    }

    @Test
    public void equalProfilesHashAlikeAndTheFortuneRequestGoesOverHttps() {
        BirthProfile profile = saveProfile();
        // Two separately built equal profiles collapse into one HashSet entry, so equals and
        // hashCode agree.
        assertEquals(1, new java.util.HashSet<>(java.util.Arrays.asList(profile, saveProfile())).size());
        assertTrue(profile.buildFortuneUrl(RuntimeEnvironment.getApplication()).startsWith("https://"));
    }

    @Test
    public void leapDayBirthdayKeepsItsMonthWhenTheYearChanges() {
        // Type 0 opens the entry form.
        Intent open = new Intent().putExtra("userInformation_type", 0);
        UserInformationActivity info = Robolectric.buildActivity(UserInformationActivity.class, open).setup().get();
        // These turns land on 29 February of a leap year; substring(0, 3) compares only the first
        // three characters of the day's name.
        Dialog picker = turnBirthday(info, 3, -4, 14);
        assertEquals("29日", wheel(picker, R.id.popup_content_wheel_day).getCurrentValue().getName().substring(0, 3));
        // One more step on the year lands on 1989, which has no 29 February, so the day drops to
        // 28 while the month stays 2.
        turn(wheel(picker, R.id.popup_content_wheel_year), 1);
        picker.findViewById(R.id.popup_button_confirm).performClick();
        String picked = ((TextView) info.findViewById(R.id.user_information_birthday_choose)).getText().toString();
        assertTrue(picked, picked.startsWith("1989年2月28日"));
    }

    @Test
    public void nameFilterLetsAnOverlongNameBeShortened() {
        // The text is set before the filter, so it starts longer than 8 bytes, and the deletion
        // must still go through.
        EditText name = new EditText(RuntimeEnvironment.getApplication());
        name.setText("张三李四王五");
        name.setFilters(new android.text.InputFilter[]{new com.dordenia.library.filter.ByteLengthFilter(8)});
        name.getText().delete(5, 6);
        assertEquals("张三李四王", name.getText().toString());
    }

    @Test
    public void fortuneLinksShowTheirTextAsGiven() throws Exception {
        saveProfile();
        // append holds the placeholder and replace the text that goes in its place; the $ must
        // appear literally, which a regex replacement would read as a group reference.
        String link = "{\"append\":\"点此##HOLDER##\",\"replace\":\"领$8红包\",\"type\":\"web\",\"url\":\"http://ads.example/8\"}";
        // Adds the link to every area block and to the month.
        mock.route("/frame/api/GetFortune", new MockResponse().setBody(fortune(82, "7", "紫微星")
                .replace("\"analysis\":\"顺利\"}", "\"analysis\":\"顺利\",\"textualAd\":" + link + "}")
                .replace("\"totalAnalysis\":\"本月平稳\"", "\"totalAnalysis\":\"本月平稳\",\"textualAd\":" + link)));
        final FortuneDetailActivity fortune = Robolectric.buildActivity(FortuneDetailActivity.class,
                new Intent().putExtra("requestFortune", true)).setup().get();
        Wait.until(() -> fortune.findViewById(R.id.fortune_content_layout).getVisibility() == View.VISIBLE);
        View month = fortune.findViewById(R.id.fortune_month_view);
        assertEquals("点此领$8红包", ((TextView) month.findViewById(R.id.fortune_period_ad)).getText().toString());
        TextView area = (TextView) fortune.findViewById(R.id.fortune_separated_view).findViewById(R.id.fortune_separated_description);
        // The link text follows the area's analysis on a new line.
        assertEquals("顺利\n点此领$8红包", area.getText().toString());
    }

    @Test
    public void chartShowsAndAChangedProfessionSavesAndRefetches() throws Exception {
        saveProfile();
        // Type 1 opens the chart for the saved profile.
        Intent intent = new Intent().putExtra("userInformation_type", 1);
        final UserInformationActivity chart = Robolectric.buildActivity(UserInformationActivity.class, intent).setup().get();
        Wait.until(() -> chart.findViewById(R.id.user_information_card).getVisibility() == View.VISIBLE);
        assertEquals("我的命盘", ((TextView) chart.findViewById(R.id.title_date_text_view)).getText().toString());
        assertEquals("紫微星", ((TextView) chart.findViewById(R.id.user_information_xingxiu)).getText().toString());
        assertEquals("庚午马年辛巳月乙酉日", ((TextView) chart.findViewById(R.id.user_information_card_lunar_date)).getText().toString());
        assertEquals("庚辰时生", ((TextView) chart.findViewById(R.id.user_information_card_lunar_time)).getText().toString());
        View save = chart.findViewById(R.id.user_information_save_view);
        // Save stays disabled until something changes.
        assertFalse(save.isClickable());

        // a birth date picked on the lunar tab is kept as its solar date
        chart.findViewById(R.id.user_information_birthday_choose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dates = ShadowDialog.getLatestDialog();
        ((TabSelectorView) dates.findViewById(R.id.popup_tab_selector)).getChildAt(1).performClick();
        assertEquals("四月", wheel(dates, R.id.popup_content_wheel_month).getCurrentValue().getName());
        // One day later on the lunar wheel converts back to 21 May.
        turn(wheel(dates, R.id.popup_content_wheel_day), 1);
        assertEquals("廿七", wheel(dates, R.id.popup_content_wheel_day).getCurrentValue().getName());
        dates.findViewById(R.id.popup_button_confirm).performClick();
        assertTrue(((TextView) chart.findViewById(R.id.user_information_birthday_choose)).getText().toString()
                .startsWith("1990年5月21日"));
        assertTrue(save.isClickable());

        chart.findViewById(R.id.user_information_pfofession).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        // One step on the profession wheel picks 学生.
        turn(wheel(picker, R.id.popup_content_wheel), 1);
        picker.findViewById(R.id.popup_button_confirm).performClick();
        assertEquals("学生", ((TextView) chart.findViewById(R.id.user_information_pfofession)).getText().toString());

        save.performClick();
        assertEquals(chart.getString(R.string.user_save_success), ShadowToast.getTextOfLatestToast());
        assertEquals("学生", UserInfoStore.getUserInfo(chart).getProfession());

        // the profile's equality leaves out the profession, so the birth hour is what refetches
        chart.findViewById(R.id.user_information_born_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = ShadowDialog.getLatestDialog();
        // One step on the hour wheel moves 8 to 9, and the minutes stay at 30.
        turn(wheel(picker, R.id.popup_content_wheel1), 1);
        picker.findViewById(R.id.popup_button_confirm).performClick();
        assertEquals("9时30分", ((TextView) chart.findViewById(R.id.user_information_born_time)).getText().toString());
        save.performClick();
        // A one-element array lets the lambda store the request it took.
        final RecordedRequest[] refetch = new RecordedRequest[1];
        // takeRequest with a 10 ms timeout returns null when nothing is waiting, and earlier
        // requests are drained until the refetch arrives.
        Wait.until(() -> (refetch[0] = mock.server.takeRequest(10, java.util.concurrent.TimeUnit.MILLISECONDS)) != null
                && refetch[0].getPath().contains("&hour=9&"));
        // The refetch carries the lunar-picked date, the new hour and the saved profession.
        assertTrue(refetch[0].getPath(), refetch[0].getPath().contains("&bir=19900521&hour=9&minute=30&profession=%E5%AD%A6%E7%94%9F"));
        assertEquals(9, UserInfoStore.getUserInfo(chart).getBornHour());
    }

    @Test
    public void failedFetchShowsTheErrorAndCacheServesWithoutNetwork() throws Exception {
        BirthProfile saved = saveProfile();
        // A 500 answer makes the detail screen show its empty layout and a toast.
        mock.route("/frame/api/GetFortune", new MockResponse().setResponseCode(500));
        Intent intent = new Intent().putExtra("requestFortune", true);
        final FortuneDetailActivity failed = Robolectric.buildActivity(FortuneDetailActivity.class, intent).setup().get();
        Wait.until(() -> failed.findViewById(R.id.fortune_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(failed.getString(R.string.fetch_fortune_failed), ShadowToast.getTextOfLatestToast());

        mock.route("/frame/api/GetFortune", new MockResponse().setBody(fortune(66, "3", "天机星")));
        final java.util.List<String> calls = new java.util.ArrayList<>();
        // Fetches the saved profile's fortune, which answers with lucky number 3.
        com.dorvevan.tbms.data.FortuneManager.fetchFortune(failed, saved, true, false, false,
                new com.dorvevan.tbms.data.FortuneManager.EmptyListener() {
                    @Override
                    public void onSuccess() {
                        calls.add("success");
                    }
                });
        Wait.until(() -> !calls.isEmpty());

        // saveProfile replaces the stored profile; the rename makes it differ from saved.
        BirthProfile other = saveProfile();
        other.setName("王五");
        mock.route("/frame/api/GetFortune", new MockResponse().setBody(fortune(90, "9", "太阳星")));
        com.dorvevan.tbms.data.FortuneManager.fetchFortune(failed, other, true, false, false,
                new com.dorvevan.tbms.data.FortuneManager.EmptyListener() {
                    @Override
                    public void onSuccess() {
                        calls.add("other");
                    }
                });
        Wait.until(() -> calls.size() == 2);
        // Once the other profile's fortune is fetched, nothing in memory serves saved any more.
        assertNull(com.dorvevan.tbms.data.FortuneManager.getPeriodFortune(saved, Calendar.getInstance(), true));

        // Takes the network away before reading the cache.
        shadowOf(failed.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(false);
        shadowOf(failed.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The disk cache still holds saved's earlier answer, lucky number 3.
        com.dorvevan.tbms.data.FortuneManager.loadFromCache(failed);
        assertEquals("3", com.dorvevan.tbms.data.FortuneManager.getPeriodFortune(saved, Calendar.getInstance(), true).getLuckyNum());
        com.dorvevan.tbms.data.FortuneManager.fetchFortune(failed, saved, true, false, false,
                new com.dorvevan.tbms.data.FortuneManager.EmptyListener() {
                    @Override
                    public void onSkipped() {
                        calls.add("skipped");
                    }
                });
        // With no network the fetch reports onSkipped before returning, so no wait is needed.
        assertEquals("skipped", calls.get(2));
    }
}

/*
 * Covers FeedbackApi's three calls and the feedback screens against the mock server. Each API call
 * is started, and then the looper runs until its callback has appended "ok:" plus the body, or
 * "error", to a shared list, which is cleared between calls. The screen tests enqueue list pages
 * whose nextindex gives the start of the next page, and 0 marks the end. A last test checks where
 * the board screen stops during setup.
 */
package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.dorvevan.tbms.MockServerRule;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.Wait;
import com.dorvevan.tbms.data.FeedbackApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public MockServerRule mock = new MockServerRule();

    @Before
    public void setDevice() {
        // Fixes the device id that the app sends as mobileid.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
    }

    /**
     * Builds a list page: each text becomes one entry with a fixed reply, and page(0) has an empty
     * list.
     */
    private static String page(int nextIndex, String... texts) {
        StringBuilder list = new StringBuilder();
        for (String text : texts) {
            // A comma goes before every entry except the first.
            list.append(list.length() > 0 ? "," : "").append("{\"feedback\":\"").append(text)
                    .append("\",\"reply\":\"谢谢\",\"replier\":\"客服2345\"}");
        }
        return "{\"ret\":200,\"nextindex\":" + nextIndex + ",\"list\":[" + list + "]}";
    }

    /**
     * The list must be empty before the call, or the wait would end at once.
     */
    private static List<String> results(final Runnable call, final List<String> out) throws Exception {
        call.run();
        Wait.until(() -> !out.isEmpty());
        return out;
    }

    private static FeedbackApi.Callback<String> into(final List<String> out) {
        return new FeedbackApi.Callback<String>() {
            @Override
            public void onSuccess(String result) {
                out.add("ok:" + result);
            }

            @Override
            public void onError(Throwable ex) {
                out.add("error");
            }
        };
    }

    @Test
    public void submitAndListsReachTheServerAndFailuresReportErrors() throws Exception {
        final List<String> out = new ArrayList<>();
        // The callback receives the response body exactly as the server sent it.
        mock.server.enqueue(new MockResponse().setBody("{\"ret\":200,\"data\":{\"imgId\":1}}"));
        results(() -> FeedbackApi.submitFeedback(RuntimeEnvironment.getApplication(), "界面清爽好用", null, null, null, null,
                into(out)), out);
        RecordedRequest submit = mock.server.takeRequest();
        assertEquals("POST", submit.getMethod());
        assertEquals("/api/feedback/submit", submit.getPath());
        String body = submit.getBody().readUtf8();
        // The content is form-encoded as UTF-8, and %E7%95%8C is its first character.
        assertTrue(body, body.contains("mobileid=device-7") && body.contains("content=%E7%95%8C"));
        assertEquals("ok:{\"ret\":200,\"data\":{\"imgId\":1}}", out.get(0));

        out.clear();
        mock.server.enqueue(new MockResponse().setBody(page(0)));
        // page and limit are sent as given.
        results(() -> FeedbackApi.fetchFeedbackList(RuntimeEnvironment.getApplication(), 30, 30, into(out)), out);
        assertEquals("/api/feedback/list?mobileid=device-7&page=30&limit=30", mock.server.takeRequest().getPath());

        out.clear();
        // A 500 reaches onError.
        mock.server.enqueue(new MockResponse().setResponseCode(500));
        results(() -> FeedbackApi.fetchMyFeedbackList(RuntimeEnvironment.getApplication(), 0, 5, into(out)), out);
        assertEquals("error", out.get(0));
    }

    @Test
    public void mineShowsEmptyThenPagesUntilNextIndexIsZero() throws Exception {
        // An empty first page shows the empty layout.
        mock.server.enqueue(new MockResponse().setBody(page(0)));
        FeedbackMineActivity empty = Robolectric.buildActivity(FeedbackMineActivity.class).setup().get();
        Wait.until(() -> empty.findViewById(R.id.feedback_mine_feedback_empty_layout).getVisibility() == View.VISIBLE);
        // The screen's first request asks for page 0 with a limit of 5.
        assertEquals("/api/feedback/mine?mobileid=device-7&page=0&limit=5", mock.server.takeRequest().getPath());

        // The first page holds five rows and points to index 5; the second holds one row and ends
        // the list.
        mock.server.enqueue(new MockResponse().setBody(page(5, "一", "二", "三", "四", "五")));
        mock.server.enqueue(new MockResponse().setBody(page(0, "六")));
        FeedbackMineActivity mine = Robolectric.buildActivity(FeedbackMineActivity.class).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.feedback_content_drop_down_list_view);
        // Five rows plus the footer make six.
        Wait.until(() -> list.getAdapter().getCount() == 6);
        assertEquals(View.GONE, mine.findViewById(R.id.feedback_mine_feedback_empty_layout).getVisibility());
        // Consumes the first page's request, so the next takeRequest returns the footer's request.
        mock.server.takeRequest();

        // the footer is the list's last row
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 7);
        // Later pages start at nextindex and use a limit of 30.
        assertEquals("/api/feedback/mine?mobileid=device-7&page=5&limit=30", mock.server.takeRequest().getPath());

        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        // nextindex is already 0, so no request is made and one idle is enough for the toast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(mine.getString(R.string.feedback_no_more_data_text), ShadowToast.getTextOfLatestToast());
        // Three requests in all: one from the empty screen and two from this one.
        assertEquals(3, mock.server.getRequestCount());
    }

    @Test
    public void boardStopsAtItsHiddenCounterColour() {
        // The board screen's setup is expected to throw, and the first frame in the app's packages
        // must be updateLeftCount.
        mock.server.enqueue(new MockResponse().setBody(page(0)));
        try {
            Robolectric.buildActivity(FeedbackActivity.class).setup();
            throw new AssertionError("the board got past Color.parseColor(\"\")");
        } catch (StringIndexOutOfBoundsException expected) {
            assertEquals("updateLeftCount", expected.getStackTrace()[firstAppFrame(expected)].getMethodName());
        }
    }

    /**
     * Returns the index of the first frame whose class is in the app's packages, or -1 when there
     * is none.
     */
    private static int firstAppFrame(Throwable e) {
        StackTraceElement[] stack = e.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            if (stack[i].getClassName().startsWith("com.dorvevan")) {
                return i;
            }
        }
        return -1;
    }
}

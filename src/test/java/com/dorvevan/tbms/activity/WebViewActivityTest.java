package com.dorvevan.tbms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordenia.share.SharePlatform;
import com.dorvevan.tbms.R;
import com.dorvevan.tbms.widget.ShareDialog;
import com.dordenia.share.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PAGE = "http://www.forecast.example/pages/today.html";

    private static final String OTHER_PAGE = "http://www.fortune.example/pages/detail.html";

    private static WebViewActivity open() {
        return open(PAGE);
    }

    private static WebViewActivity open(String url) {
        Intent intent = new Intent().putExtra("webview_url", url).putExtra("webview_title", "今日运势");
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsThePageWithCookiesAndChannelAndShowsProgress() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE + "?taibai_cn=official", shadow.getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(PAGE);
        assertTrue(cookies, cookies.contains("taibai_vn=1.0") && cookies.contains("taibai_vc=1")
                && cookies.contains("taibai_cn=official") && cookies.contains("taibai_app="));
        assertEquals("今日运势", ((TextView) activity.findViewById(R.id.activity_title_bar_title)).getText().toString());

        View progress = activity.findViewById(R.id.progress_bar);
        shadow.getWebViewClient().onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, web.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_data_loading_view).getVisibility());
    }

    @Test
    public void failedPageShowsTheErrorViewAndRetryReloads() {
        WebViewActivity activity = open(OTHER_PAGE);
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", OTHER_PAGE);
        View empty = activity.findViewById(R.id.activity_empty_data_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(activity.getString(R.string.calendar_network_request_failed),
                ((TextView) empty.findViewById(R.id.empty_data_detail_text_view)).getText().toString());

        int loads = shadowOf(web).getReloadInvocations();
        empty.findViewById(R.id.empty_data_retry_button).performClick();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_data_loading_view).getVisibility());
        assertEquals(loads + 1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void failedChannelPageKeepsItsErrorViewOnceFinished() {
        WebViewActivity activity = open();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        String loaded = PAGE + "?taibai_cn=official";
        shadow.getWebViewClient().onPageStarted(web, loaded, null);
        shadow.getWebViewClient().onReceivedError(web, -2, "host lookup", loaded);
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, loaded);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_empty_data_view).getVisibility());
        assertEquals(View.INVISIBLE, web.getVisibility());
    }

    @Test
    public void newIntentLoadsAChannelPageWithChannelAndCookies() {
        Intent first = new Intent().putExtra("webview_url", OTHER_PAGE);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, first).setup();
        String next = "http://www.forecast.example/pages/week.html";
        controller.newIntent(new Intent().putExtra("webview_url", next));
        WebView web = (WebView) controller.get().findViewById(R.id.web_view);
        assertEquals(next + "?taibai_cn=official", shadowOf(web).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie(next);
        assertTrue(cookies, cookies.contains("taibai_cn=official"));
    }

    @Test
    public void shareSheetHandsTheSharedPageToTheShareSdk() {
        WebViewActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_title_bar_share).getVisibility());

        ShareDialog dialog = new ShareDialog(activity);
        dialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onShare(ShareDialog d, SharePlatform platform) {
                ShareHelper.share(activity, "今日运势", PAGE, platform);
            }

            @Override
            public void onCancel(ShareDialog d) {
            }

            @Override
            public void onDismiss(ShareDialog d) {
            }
        });
        dialog.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_share_wechat_view).performClick();
        boolean shared = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
            shared |= item.type == Log.INFO && item.msg.contains("platform=Wechat type=4 title=今日运势")
                    && item.msg.contains("url=" + PAGE);
        }
        assertTrue(shared);
    }
}

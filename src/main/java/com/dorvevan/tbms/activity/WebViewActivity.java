/*
 * Shows a web page inside the app, with a title bar, a progress bar, a loading view and an error
 * view. The URL, title, inline HTML and share flag come from intent extras, which are read in
 * onCreate and again in onNewIntent. initWebView sets up the WebView and does the first load, and
 * loadPage does each later one. Both loads add a channel parameter for certain hosts and set app
 * cookies first. The WebView callbacks switch between the loading, content and error views and
 * share the pageFailed flag with them; historyClearPending, set by loadPage, makes the next
 * history update drop earlier entries.
 */
package com.dorvevan.tbms.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevan.tbms.R;
import com.dorvevan.tbms.application.TaibaiBaseActivity;
import com.dorvevan.tbms.util.DateUtils;
import com.dorvevan.tbms.widget.ShareDialog;
import com.dorvevan.tbms.widget.WebProgressBar;
import com.dordenia.library.app.AppInfoUtils;
import com.dordenia.library.logging.LogUtils;
import com.dordenia.library.util.SystemUtils;
import com.dordenia.share.ShareHelper;
import com.dordenia.share.SharePlatform;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends TaibaiBaseActivity {

    private View backButton;
    private View closeButton;
    private View shareButton;
    private TextView titleView;

    private WebView webView;
    private WebProgressBar progressBar;

    /**
     * Error view holding an image, a tip text and a retry button; showEmptyState fills it in
     * according to the error type.
     */
    private View emptyView;
    /**
     * Shown by showLoading until progress reaches 15, the page finishes, or an error replaces it.
     */
    private View loadingView;

    private String url;// web 地址
    private String title;// 标题
    /**
     * Inline HTML from the "webview_data" extra; it is only loaded when a URL is present too.
     */
    private String data;// web content
    private boolean showShare;// 分享按钮是否可见，默认不显示
    /**
     * Set by loadPage just before a new load and cleared by doUpdateVisitedHistory once it has
     * cleared the WebView's history.
     */
    private boolean historyClearPending;
    /**
     * Set when the starting page fails to load, and cleared when the next load starts, so the
     * error view stays until then.
     */
    private boolean pageFailed;

    /**
     * Puts only non-null values in the map, under the same keys readIntentExtras reads, so a
     * missing title or URL arrives as null rather than as an empty extra.
     */
    public static void start(final Context context, final String title, final String url) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (title != null)
            params.put("webview_title", title);
        if (url != null)
            params.put("webview_url", url);
        DateUtils.startActivity(context, WebViewActivity.class, params);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initStatusBar();
        fitStatusBar(findViewById(R.id.activity_title_bar));
        fitStatusBar(findViewById(R.id.progress_bar));

        readIntentExtras(getIntent());

        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.web_view);
        titleView = findViewById(R.id.activity_title_bar_title);
        backButton = findViewById(R.id.activity_title_bar_back);
        closeButton = findViewById(R.id.activity_title_bar_close);
        shareButton = findViewById(R.id.activity_title_bar_share);
        emptyView = findViewById(R.id.activity_empty_data_view);
        loadingView = findViewById(R.id.activity_data_loading_view);

        if (title != null)
            titleView.setText(title);
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        shareButton.setVisibility(showShare ? View.VISIBLE : View.INVISIBLE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back button steps back through the page history first, while the close
                // button always finishes.
                goBackOrFinish(true);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBackOrFinish(false);
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no page loaded yet getUrl returns null, which TextUtils.isEmpty treats as
                // empty, so nothing is shared.
                if (TextUtils.isEmpty(webView.getUrl()))
                    return;

                String shareTitle;
                String shareUrl;

                // Shares the page now shown, which after in-page navigation can differ from the
                // starting title and URL.
                if (webView != null) {
                    shareTitle = webView.getTitle();
                    shareUrl = webView.getUrl();
                } else {
                    shareTitle = title;
                    shareUrl = url;
                }
                showShareDialog(shareTitle, shareUrl);
            }
        });

        showLoading();
        initWebView();
    }

    @Override
    protected void onResume() {
        if (webView != null) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent and stops it before destroy; nulling the field
        // makes the null checks in the callbacks and the retry button skip it afterwards.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Replaces every extra with the new intent's values, then loads the new URL, clearing the
        // old page history.
        super.onNewIntent(intent);
        readIntentExtras(intent);
        loadPage();
    }

    @Override
    public void onBackPressed() {
        // The system back key acts like the title-bar back button: it goes back in history, or
        // finishes when there is none.
        goBackOrFinish(true);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    /**
     * Configures settings, downloads and both callback clients, then loads the starting URL. With
     * no network it shows the no-network error instead and loads nothing.
     */
    private void initWebView() {
        if (webView == null)
            return;

        enableJavaScript(webView, url);

        // API 17 上关闭辅助功能状态
        disableAccessibilityState();

        // 去掉webview缩放图标
        webView.getSettings().setBuiltInZoomControls(false);
        // 3.0 以上隐藏缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // 设置缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 开启 Application Cache 功能
        webView.getSettings().setAppCacheEnabled(true);

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);

        // 开启 Database 功能
        webView.getSettings().setDatabaseEnabled(true);

        // 支持 viewport
        webView.getSettings().setUseWideViewPort(true);

        // Downloads go to SystemUtils.downloadFile first. If that returns false, the URL is opened
        // in the stock browser activity by class name. If that throws, for example
        // ActivityNotFoundException when that browser is absent, any app that handles ACTION_VIEW
        // is tried, and a second failure is only printed.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, final String userAgent, final String contentDisposition,
                    final String mimetype, final long contentLength) {

                if (SystemUtils.downloadFile(WebViewActivity.this, url, mimetype)) {
                    showToast(getString(R.string.calendar_start_download));
                } else {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                        startActivity(intent);
                    } catch (Exception e) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });

        // 隐藏横向滚动条
        webView.setHorizontalScrollBarEnabled(false);

        // The application cache is stored under the app's cache directory.
        final String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);

        webView.getSettings().setAllowFileAccess(true);

        // 支持cookie
        CookieManager.getInstance().setAcceptCookie(true);

        // Drives the progress bar and reveals the page early while it is still loading.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The page is revealed at 15% progress, before onPageFinished. At 10 the loading
                // view stays; at 15 the partly loaded page shows, unless the load failed.
                if (newProgress >= 15 && !pageFailed)
                    showContent();
            }

            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is used only when the intent gave no title; an empty page
                // title never overwrites the bar.
                if (TextUtils.isEmpty(WebViewActivity.this.title) && !TextUtils.isEmpty(title))
                    WebViewActivity.this.titleView.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
                // Runs on every history update, but clears only once after loadPage. Example: page
                // A is shown and onNewIntent loads B; B's first update clears A, so back then
                // finishes instead of returning to A.
                super.doUpdateVisitedHistory(view, url, isReload);
                // 重新加载后清除之前页面的历史
                if (historyClearPending && webView != null) {
                    webView.clearHistory();
                    historyClearPending = false;
                }
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Callbacks can arrive after finish(), and then the views are left untouched.
                if (isFinishing())
                    return;
                if (closeButton != null && webView != null) {
                    // The close button appears only when there is history to go back to, since
                    // otherwise back already finishes.
                    int visibility = webView.canGoBack() ? View.VISIBLE : View.GONE;
                    closeButton.setVisibility(visibility);
                }
                setLoadProgress(100);
                // A failed starting page keeps its error view and retry button.
                if (!pageFailed)
                    showContent();
                setProgressBarVisible(false);
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                // Every new page clears the failure flag and starts the bar at 2 so it is visible
                // at once.
                super.onPageStarted(view, url, favicon);
                pageFailed = false;
                setLoadProgress(2);
                setProgressBarVisible(true);
            }

            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                    final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                try {
                    // Only a failure of the starting URL, as loaded with its channel, shows the
                    // error view; failures of sub-resources or later pages are ignored. A null
                    // failingUrl throws here and is caught below.
                    if (failingUrl.equals(appendChannel(url))) {
                        pageFailed = true;
                        showError(2);
                        setProgressBarVisible(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
                // Any certificate error cancels the load; the page's other callbacks decide what
                // is then shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!SystemUtils.isNetworkAvailable(WebViewActivity.this)) {
                    showError(1);
                    return true;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (SystemUtils.isNotHttpUrl(url) && SystemUtils.isIntentAvailable(getApplicationContext(), intent)) {
                    try {
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                return false;
            }
        });

        if (!SystemUtils.isNetworkAvailable(this)) {
            showError(1);
            return;
        }

        // The loaded URL has the channel added, so onReceivedError and the retry button compare
        // against appendChannel(url), not the raw url.
        String loadUrl = appendChannel(url);
        LogUtils.logError("webview", ">>>>loadurl = " + loadUrl);

        // A null or empty URL loads nothing, and the loading view shown earlier stays.
        if (!TextUtils.isEmpty(loadUrl)) {
            showLoading();
            setCookies(loadUrl);
            webView.loadUrl(loadUrl);

            if (!TextUtils.isEmpty(data))
                webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        }
    }

    /**
     * Only on API 17, and only when accessibility is enabled, this calls the hidden setState(0)
     * through reflection. Any reflection failure is caught and printed, leaving the state
     * unchanged.
     */
    private void disableAccessibilityState() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager != null) {
                    if (!accessibilityManager.isEnabled()) {
                        return;
                    }

                    Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setState", int.class);
                    setStateMethod.setAccessible(true);
                    setStateMethod.invoke(accessibilityManager, 0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets four cookies, for version name, version code, channel and app id, on the given URL.
     * Before Lollipop, CookieSyncManager must sync for them to reach the WebView's cookie store.
     */
    private void setCookies(final String loadUrl) {

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(loadUrl, "taibai_vn=" + AppInfoUtils.getVersionName(this));
        cookieManager.setCookie(loadUrl, "taibai_vc=" + AppInfoUtils.getVersionCode(this));
        cookieManager.setCookie(loadUrl, "taibai_cn=" + AppInfoUtils.getChannel(this));
        cookieManager.setCookie(loadUrl, "taibai_app=" + AppInfoUtils.getAppId());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this).sync();
        }
    }

    private String appendChannel(final String url) {
        if (TextUtils.isEmpty(url))
            return url;
        StringBuilder builder = new StringBuilder(url);
        if (url.contains("www.forecast.example") || url.contains("tools.2345.com")) {
            builder.append(url.contains("?") ? "&" : "?");
            builder.append("taibai_cn");
            builder.append("=");
            builder.append(AppInfoUtils.getChannel(this));
        }

        return builder.toString();
    }

    protected void setLoadProgress(final float progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The chosen platform receives the title and URL captured when the dialog opened; dismissing
     * or cancelling the dialog does nothing.
     */
    private void showShareDialog(final String title, final String url) {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new ShareDialog.ShareDialogListener() {
            @Override
            public void onShare(final ShareDialog dialog, final SharePlatform platform) {
                ShareHelper.share(WebViewActivity.this, title, url, platform);
            }

            @Override
            public void onDismiss(final ShareDialog shareDialog) {
            }

            @Override
            public void onCancel(final ShareDialog shareDialog) {
            }
        });
        shareDialog.show();
    }

    /**
     * A null intent keeps the current values. Otherwise every field is overwritten, so a missing
     * extra becomes null, or true for the share flag.
     */
    protected void readIntentExtras(final Intent intent) {
        if (intent == null)
            return;
        url = intent.getStringExtra("webview_url");
        data = intent.getStringExtra("webview_data");
        title = intent.getStringExtra("webview_title");
        showShare = intent.getBooleanExtra("webview_show_share", true);

        // Whatever the extra says, showShare ends false, so the share button stays invisible.
        showShare = false;// 暂不开放分享功能

    }

    @SuppressLint({ "SetJavaScriptEnabled" })
    public void enableJavaScript(final WebView webview, final String pageUrl) {
        if (webview == null || TextUtils.isEmpty(pageUrl))
            return;
        try {
            WebSettings webSettings = webview.getSettings();
            if (webSettings == null)
                return;
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * errorType is used only when showing, since showEmptyState runs only then.
     */
    protected void showEmptyView(final boolean show, final int errorType) {
        if (emptyView != null)
            emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show)
            showEmptyState(errorType);
    }

    /**
     * Hides the loading view and the WebView so that only the error view is left.
     */
    protected void showError(final int errorType) {
        setLoadingVisible(false);
        setWebViewVisible(false);
        showEmptyView(true, errorType);
    }

    /**
     * INVISIBLE keeps the WebView laid out while it is hidden behind the loading or error view.
     */
    protected void setWebViewVisible(final boolean visible) {
        if (webView != null)
            webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setProgressBarVisible(final boolean visible) {
        if (progressBar != null)
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setLoadingVisible(final boolean visible) {
        if (loadingView != null)
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The 2 passed here has no effect, because the error view is being hidden.
     */
    protected void showLoading() {
        setLoadingVisible(true);
        setWebViewVisible(false);
        showEmptyView(false, 2);
    }

    protected void showContent() {
        setLoadingVisible(false);
        setWebViewVisible(true);
        showEmptyView(false, 2);
    }

    // errorType: 1 无网络，其他为请求失败
    private void showEmptyState(final int errorType) {
        if (emptyView == null)
            return;
        ImageView emptyImage = emptyView.findViewById(R.id.empty_data_image_view);
        TextView emptyTip = emptyView.findViewById(R.id.empty_data_detail_text_view);
        View retryBtn = emptyView.findViewById(R.id.empty_data_retry_button);

        if (retryBtn != null)
            retryBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Retrying while offline keeps the no-network view and adds a toast.
                    if (!SystemUtils.isNetworkAvailable(WebViewActivity.this)) {
                        showError(1);
                        showToast(getString(R.string.taibai_networking_retry));
                        return;
                    }
                    if (webView != null) {
                        String currentUrl = webView.getUrl();
                        String startUrl = appendChannel(url);
                        // The loading view comes back only when retrying the starting page, or
                        // when nothing has loaded yet. Retrying a later page keeps the error view
                        // until the reload passes 15 percent.
                        if (currentUrl == null || currentUrl.equals(startUrl))
                            showLoading();
                        // A null current URL means nothing ever loaded, so the starting URL is
                        // loaded with its channel and cookies instead of a reload.
                        if (currentUrl == null) {
                            setCookies(startUrl);
                            webView.loadUrl(startUrl);
                        } else {
                            webView.reload();
                        }
                    }
                }
            });
        // Type 1 gets the no-network image and text; every other value gets the request-failed
        // ones.
        if (errorType == 1) {
            if (emptyImage != null)
                emptyImage.setImageResource(R.drawable.taibai_img_nonetwork);
            // Without a tip view, only the image is updated.
            if (emptyTip == null)
                return;
            emptyTip.setText(R.string.taibai_networking_retry);
        } else {
            if (emptyImage != null)
                emptyImage.setImageResource(R.drawable.taibai_img_error);
            if (emptyTip == null)
                return;
            emptyTip.setText(R.string.calendar_network_request_failed);
        }
    }

    /**
     * With goBackEnable false, or with no history, the activity finishes.
     */
    private void goBackOrFinish(final boolean goBackEnable) {
        if (goBackEnable && webView != null && webView.canGoBack())
            webView.goBack();
        else
            finish();
    }

    /**
     * Updates the title, then loads the current url. When offline it shows the no-network error;
     * without a WebView or URL it leaves the current page as it is.
     */
    private void loadPage() {
        if (title != null && titleView != null)
            titleView.setText(title);
        if (!SystemUtils.isNetworkAvailable(this)) {
            showError(1);
            return;
        }
        if (webView == null || TextUtils.isEmpty(url))
            return;
        showLoading();
        // This is set before loadUrl so that the new page's first history update clears the old
        // entries. The page is loaded with its channel and cookies, as on the first load.
        historyClearPending = true;
        String loadUrl = appendChannel(url);
        setCookies(loadUrl);
        webView.loadUrl(loadUrl);
    }
}

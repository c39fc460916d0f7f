/*
 * Singleton that prepares a WebView for task pages: bindWebView hides scroll bars, applies
 * settings, then installs a TaskWebViewClient and a TaskWebChromeClient bound to the given
 * activity and title view. It holds no per-view state, so one instance serves every view.
 */
package com.ew.sdk.task.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.ew.sdk.base.DensityUtil;

/**
 * WebView的管理类
 */
public class TaskWebManager {
    private static final TaskWebManager instance = new TaskWebManager();
    private final String tag = "TaskWebActivityManager";

    private TaskWebManager() {
    }

    public static TaskWebManager getInstance() {
        return instance;
    }

    public void bindWebView(final Activity activity, final WebView webView,
                            final boolean isShowSummary, final TextView textView) {
        // A null WebView leaves everything unchanged.
        if (webView == null) {
            return;
        }
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);
        configureSettings(activity, webView, isShowSummary);
        setWebClient(webView);
        setChromeClient(activity, webView, textView);
    }

    /**
     * JavaScript must be on for the prompt calls that TaskWebChromeClient routes to JsBridge; app
     * cache, DOM storage and HTTP caching are off, so each load fetches afresh. The user agent is
     * replaced with a fixed device-class string, pad or phone by DensityUtil.isPad, only when
     * isShowSummary is false.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(Activity activity, WebView webView, boolean isShowSummary) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!isShowSummary) {
            webSettings.setUserAgentString(
                    "ua" + (DensityUtil.isPad(activity) ? "device_pad" : "device_phone"));
        }
    }

    private void setWebClient(WebView webView) {
        webView.setWebViewClient(new TaskWebViewClient(this));
    }

    private void setChromeClient(Activity activity, final WebView webView,
                                 final TextView textView) {
        webView.setWebChromeClient(new TaskWebChromeClient(this, activity, textView));
    }

}

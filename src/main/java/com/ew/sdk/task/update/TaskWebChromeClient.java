/*
 * Chrome client for task web pages that routes JavaScript prompt calls to JsBridge and shows the
 * page title, shortened, in an optional TextView.
 */
package com.ew.sdk.task.update;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ew.sdk.base.bridge.JsBridge;

class TaskWebChromeClient extends WebChromeClient {

    final TaskWebManager owner;
    final Activity activity;
    final TextView titleView;

    TaskWebChromeClient(TaskWebManager owner, final Activity activity,
                        final TextView titleView) {
        super();
        this.owner = owner;
        this.activity = activity;
        this.titleView = titleView;
    }

    /**
     * Each prompt is answered with JsBridge.handle's result, and true is returned so the WebView
     * shows no prompt dialog; any exception cancels the prompt instead.
     */
    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            result.confirm(JsBridge.handle(this.activity, view, message));
        } catch (Exception e) {
            e.printStackTrace();
            result.cancel();
        }
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null) {
            // Titles over 13 characters keep the first 13 plus "...", so a 20-character title
            // becomes 16 characters; the shortened text is also what super receives.
            if (!TextUtils.isEmpty(title) && title.length() > 13) {
                title = title.substring(0, 13) + "...";
            }
            titleView.setText(title);
        }
        super.onReceivedTitle(view, title);
    }
}

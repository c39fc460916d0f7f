/*
 * Shows the bundled privacy policy HTML page in a WebView when the screen is created.
 */
package com.ixtafen.colorfit;

import android.os.Bundle;
import android.webkit.WebView;

import com.ew.coloring.mandala.R;

public class PrivateActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/html/privacypolicy.html");

    }
}

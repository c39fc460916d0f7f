/*
 * Shows the bundled terms-of-service HTML page in a WebView when the screen is created.
 */
package com.ixtafen.colorfit;

import android.os.Bundle;
import android.webkit.WebView;

import com.ew.coloring.mandala.R;

public class TermActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the privacy screen's layout, which supplies the webView this lookup needs.
        setContentView(R.layout.activity_private);
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/html/termsofservice.html");
    }
}

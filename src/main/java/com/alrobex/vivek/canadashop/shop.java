package com.alrobex.vivek.canadashop;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the site whose address MainActivity put under EXTRA_MESSAGE. The WebViewClient keeps the
 * pages that its links open inside this WebView instead of a browser.
 */
public class shop extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra(MainActivity.EXTRA_MESSAGE));
    }
}

package com.jalderen.jalderen.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalderen.jalderen.R;

/**
 * Shows the privacy policy page in a WebView. Callers check the network before starting it.
 */
public class PrivacyPolicyActivity extends BaseJalderenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links inside the policy stay in this WebView instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }
}

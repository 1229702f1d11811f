package com.quaralia.app.project.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.workplatform.wssb.ykb.R;

/**
 * Shows one web page inside the app: extra "url" is loaded, extra "title" is the page title (the
 * privacy agreement from AboutActivity, for example). Links stay in this WebView.
 */
public class WSSBWebActivity extends FrmBaseActivity {

    @BindView(R.id.wssb_wv)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_wssbweb);
        String title = getIntent().getStringExtra("title");
        setTitle(title == null ? "" : title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // Without an address there is nothing to show.
        if (TextUtils.isEmpty(url)) {
            toast(getString(R.string.status_data_error));
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onNbBack() {
        // Back steps through the page's history first.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onNbBack();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Layout and setup come through BaseActivity's getLayoutId and initView hooks. initView wires the
 * back text and loads the page. The hardware back key first walks the WebView's own history and
 * leaves the screen only when no history is left.
 */
package com.gn.nazapad.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gn.nazapad.R;
import com.gn.nazapad.account.base.BaseActivity;
import com.gn.nazapad.utils.Constants;

/**
 * Shows a web page in a WebView: the URL in the extra EXTRA_URL, else the store's page.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_URL = "url";

    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        TextView backText = (TextView) findViewById(R.id.tv_back);
        webView = (WebView) findViewById(R.id.web_view);
        backText.setOnClickListener(this);

        // JavaScript is turned on for every page this screen loads, including the fallback store
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open here rather than in another browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        webView.loadUrl(url != null ? url : Constants.STORE_URL);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The back text closes the screen outright, unlike the back key, which first steps back
        // through the page history.
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources, so webView must not be used after this point.
        webView.destroy();
        super.onDestroy();
    }
}

package com.calnenia.lcelectric.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;

/**
 * The points page (a web page) at the URL given.
 */
public class JifenDetailActivity extends NavigationActivity {

    private static final String URL = "URL";

    public static Intent creatIntent(Context context, String url) {
        Intent intent = new Intent(context, JifenDetailActivity.class);
        intent.putExtra(URL, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("积分明细");
        setContentView(R.layout.activity_jifen_detail);
        WebView webView = (WebView) findViewById(R.id.webview_jifen_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(URL));
    }
}

package com.calnenia.lcelectric.tools.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView with JavaScript and DOM storage on, which opens links in itself and passes file
 * inputs to its ZpWebChromeClient.
 */
public class ZpWebView extends WebView {

    private ZpWebChromeClient mChromeClient;

    public ZpWebView(Context context) {
        super(context);
    }

    public ZpWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWebView(ZpWebChromeClient chromeClient) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        mChromeClient = chromeClient;
        setWebChromeClient(chromeClient);
    }

    public void setOpenFileChooserCallBack(ZpWebChromeClient.OpenFileChooserCallBack callBack) {
        mChromeClient.setOpenFileChooserCallBack(callBack);
    }
}

/*
 * Shows one exam in a WebView page built from the base URL, the exam id passed through the intent
 * and the saved token. JavaScript alerts drive the page's exit: the message "1" sets result 101
 * and closes the activity, and any other message appears as a toast. onDestroy blanks, detaches
 * and destroys the WebView before the activity itself is destroyed.
 */
package com.calnenia.lcelectric.mien;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.TokenBean;

public class KSViewActivity extends NavigationActivity {
    
    private static final String KS_ID = "KS_ID";
    private static final String KS_TT = "KS_TT";
    
    /**
     * Callers build the launch intent here so the extra keys stay private to this class.
     */
    public static Intent creatIntent(Context context, int id, String title) {
        Intent intent = new Intent(context, KSViewActivity.class);
        intent.putExtra(KS_ID, id);
        intent.putExtra(KS_TT, title);
        return intent;
    }
    
    @BindView(R.id.webView_ks)
    WebView webViewKs;
    private int kid;
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ksview);
        ButterKnife.bind(this);
        // A missing id falls back to 0, which is then sent as the paper id.
        kid = getIntent().getIntExtra(KS_ID, 0);
        setTitle(getIntent().getStringExtra(KS_TT));
        loadWebView();
        
    }
    
    private void loadWebView() {
        // The token travels as a query parameter of the page URL.
        String url = getString(R.string.base_url) + "study/get_paper_detail?paper_id=" + kid + "&token=" + TokenBean
                .getSaveToken().getToken();
        webViewKs.getSettings().setJavaScriptEnabled(true);
        webViewKs.loadUrl(url);
        webViewKs.setWebViewClient(new MyWebViewClient());
        webViewKs.setWebChromeClient(new MyWebViewChromeClient());
    }
    
    private class MyWebViewClient extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.d("url", s);
            return super.shouldOverrideUrlLoading(webView, s);
        }
        
        
    }
    
    private class MyWebViewChromeClient extends WebChromeClient {
        /**
         * Returning true after result.cancel() tells the WebView the alert was handled, so it
         * shows no dialog of its own and the script continues.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            if (message != null) {
                if ("1".equals(message)) {
                    // Result code 101 is set before finish, so any caller that started this
                    // activity for a result receives it.
                    setResult(101);
                    KSViewActivity.this.finish();
                    popAnimation();
                } else
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
            result.cancel();
            return true;
        }
        
    }
    
    @Override protected void onDestroy() {
        if (webViewKs != null) {
            // Loading empty content and clearing history before removing and destroying the view
            // stops the page's work while the view is still attached.
            webViewKs.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webViewKs.clearHistory();
            
            ((ViewGroup) webViewKs.getParent()).removeView(webViewKs);
            webViewKs.destroy();
            webViewKs = null;
        }
        super.onDestroy();
    }
    
    
}

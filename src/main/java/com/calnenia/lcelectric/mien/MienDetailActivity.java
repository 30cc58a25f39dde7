package com.calnenia.lcelectric.mien;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;

/**
 * An article or slide page, shared through the system share sheet. Description, image and item id
 * are taken by creatIntent but this plain page does not need them.
 */
public class MienDetailActivity extends NavigationActivity {

    private static final int MENU_SHARE = 1;
    private String shareUrl;

    public static Intent creatIntent(Context context, String webUrl, String title, String description,
                                     String imageUrl, String shareUrl, String itemId) {
        Intent intent = new Intent(context, MienDetailActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("title", title);
        intent.putExtra("shareUrl", shareUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        shareUrl = getIntent().getStringExtra("shareUrl");
        setTitle(TextUtils.isEmpty(title) ? "详情" : title);
        setContentView(R.layout.activity_mien_detail);
        WebView webView = (WebView) findViewById(R.id.webview_mien_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SHARE, 0, "分享").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE) {
            String subject = getTitle().toString();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, subject)
                    .putExtra(Intent.EXTRA_TEXT, subject + " " + shareUrl);
            startActivity(Intent.createChooser(send, "分享"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Opens a page in a WebView below the base toolbar, taking the title and the url from intent
 * extras.
 */
package com.weltano.yfl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 以标题 + WebView 显示一个网页（如 assets 中的协议、说明页）
 */
public class WebBaseActivity extends BaseActivity {

    public static void accessTo(Context context, String title, String url) {
        Intent intent = new Intent(context, WebBaseActivity.class);
        // onCreate reads these two keys back.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the toolbar exists; this replaces the label title set
        // there.
        getToolBar().setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

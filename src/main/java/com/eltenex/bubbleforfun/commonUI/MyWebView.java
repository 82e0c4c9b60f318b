/*
 * A WebView that is configured by setBaseActivity rather than by its constructor. That call
 * records the activity, turns on JavaScript and DOM storage, and installs a client that keeps
 * every link inside this view; until it runs, WebView's defaults apply.
 */
package com.eltenex.bubbleforfun.commonUI;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 承载 H5 页面（天天乐玩、金币赛、客服）的 WebView
 */
public class MyWebView extends WebView {

    public Activity baseActivity;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBaseActivity(Activity activity) {
        this.baseActivity = activity;
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的跳转留在本 WebView 中打开
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true marks the URL as handled, so only the explicit loadUrl above
                // loads it.
                return true;
            }
        });
    }
}

/*
 * Shows a web page inside a web view under a custom red title bar, and lets the page call native
 * code through a JavaScript bridge. onCreate inflates the layout, styles the title bar, then calls
 * initWebView, which needs that layout to already be in place. Back presses and the left title
 * button step back through the page history before closing the screen. onDestroy detaches and
 * destroys the web view.
 */
package com.eltenex.bubbleforfun.Lottery;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import app.util.AppConfig;
import app.util.AndroidUtils;
import app.jsbridge.JsBridge;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyWebView;

public class GoldMatchActivity extends CustomBaseActivity {
    public MyWebView webView;
    public final void initWebView()
    {
        webView = (MyWebView) findViewById(R.id.main_webview);
        webView.setBaseActivity(this);
        // Remote content debugging is turned on only for non-release builds.
        if(!AppConfig.isRelease())
            WebView.setWebContentsDebuggingEnabled(true);
        // Page scripts reach the bridge under the name zxObj; registering it before loadUrl lets
        // the first page see it.
        webView.addJavascriptInterface(new JsBridge(webView, this), "zxObj");
        // The build type picks between the production page and the test page.
        String url = AppConfig.isRelease()?"https://cdn.bubble-game.example/prod/jbs/index.html":"https://cdn.bubble-game.example/test/jbs/index.html";
        webView.loadUrl(url);
    }
    @Override
    public void onBackPressed() {
        if(webView.canGoBack())
        {
            webView.goBack();
        }else {
            finish();
            // The superclass also runs its own back handling after finish.
            super.onBackPressed();
        }
    }

    /**
     * Makes the same history-or-close choice as onBackPressed, but without the superclass back
     * handling.
     */
    public void goBackOrFinish()
    {
        if(webView.canGoBack())
        {
            webView.goBack();
        }else{
            finish();
        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.activity_button_left:
                goBackOrFinish();
                break;
            // The right text button closes the screen whatever the page history.
            case R.id.activity_button_right_txt:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = this.getLayoutInflater().inflate(R.layout.main_content_webview,null,false);
        LinearLayoutAddContentView(view);
        setTitleText(" ");
        setDividerVisible(View.GONE);
        titleBar.setTitleColor("#F13E21");
        titleBar.setLeftIcon(R.drawable.left_white_arror);
        titleBar.setBackgroundResource(R.drawable.bg_header);
        titleBar.setBarColor("#F13E21");

        // The left icon is 12 by 21 dp, with a 15 dp left margin, centred vertically.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AndroidUtils.dpToPx(12,this),AndroidUtils.dpToPx(21,this));
        layoutParams.setMargins(AndroidUtils.dpToPx(15,this),0,0,0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.setLeftIconLayoutParams(layoutParams);

        // Must run after the content view is added, because findViewById looks up main_webview
        // inside it.
        initWebView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((ViewGroup) this.getWindow().getDecorView()).removeAllViews();
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                // Setting the field to null makes the null check skip any second teardown.
                webView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

/*
 * Hosts a customer-service web page inside the base activity's content area and adds a feedback
 * button to the title bar. onCreate inflates the layout, builds the button, then calls
 * initWebView, which looks up the web view by id, so it must run after the layout is attached.
 * Back navigation from the title bar or the system key first steps back through the page history
 * and closes the screen only when no history is left. The feedback button works by running a
 * script function inside the loaded page.
 */
package com.eltenex.bubbleforfun.kefuCenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyWebView;

public class kefuActivity extends CustomBaseActivity {
    /**
     * Assigned in initWebView and set back to null in onDestroy after the view is destroyed.
     */
    public MyWebView webView;    // 要加载的网页

    @Override
    public void onClick(View v) {
        // Script run in the page when the feedback button is tapped; it calls the page's entry
        // function with the modal name as its argument.
        String javascript = "javascript:entry('openFeedbackModal')";
        switch (v.getId()) {
            // The title bar's left button and the back button share one path, so both step back
            // through the page history before closing.
            case R.id.activity_button_left:    // 标题栏返回按钮
            case R.id.back_btn:
                goBackOrFinish();    // 返回到上一个页面
                break;
            // Closes the screen at once, ignoring any page history.
            case R.id.close_btn:
                finish();
                break;
            case R.id.feedback:
                // The null check covers clicks that arrive after onDestroy has released the web
                // view.
                if (webView != null) {
                    EventLogger.logEvent(this, AppConfig.ClickEvent.KEFU_FEEDBACK);
                    // The script's return value is not used, so the callback is empty.
                    webView.evaluateJavascript(javascript, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) { }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; LinearLayoutAddContentView from the base activity places it
        // in the content area.
        View view = inflater.inflate(R.layout.kefu_webview, null, false);
        LinearLayoutAddContentView(view);

        String title = "客服中心";
        setTitleText(title);
        //创建一个意见反馈按钮
        LinearLayout feedbackButtonLayout = new LinearLayout(this);
        // The row holds a 12dp icon and a label 5dp to its right, both centred vertically; the row
        // itself gets RelativeLayout params with CENTER_VERTICAL, which are handed to the title
        // bar together with it.
        RelativeLayout.LayoutParams rightButtonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);     // 右边按钮处于中间
        //意见反馈图标
        int width  = AndroidUtils.dpToPx(12, this);
        int height = AndroidUtils.dpToPx(12, this);
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.nav_feedback_1);
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(width, height);
        imageViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        feedbackButtonLayout.addView(imageView, imageViewLayoutParams);

        //意见反馈读字
        TextView feedbackTextView = new TextView(this);
        feedbackTextView.setText("意见反馈");
        feedbackTextView.setTextColor(Color.parseColor("#878787"));
        feedbackTextView.setTextSize(12);
        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.leftMargin = AndroidUtils.dpToPx(5, this);
        textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        feedbackButtonLayout.addView(feedbackTextView, textViewLayoutParams);

        // This id routes taps on the row to the feedback case in onClick; without it the click
        // falls to default and does nothing.
        feedbackButtonLayout.setId(R.id.feedback);
        feedbackButtonLayout.setOnClickListener(this);
        titleBar.addRightView(feedbackButtonLayout, rightButtonLayoutParams);

        // Runs after LinearLayoutAddContentView, so the web view is already in the hierarchy when
        // it is looked up.
        initWebView();
    }


    //初始化web
    public final void initWebView(){
        webView = (MyWebView)findViewById(R.id.web_view);
        webView.setBaseActivity(this);
        // The debugging switch is static, so outside release builds it applies to every WebView in
        // the process.
        if (!AppConfig.isRelease()) {   // 测试环境可以通过chrome调试
            WebView.setWebContentsDebuggingEnabled(true);
        }
        String url;
        // The build type picks between the production and test copies of the page.
        if (AppConfig.isRelease()) {
            url = "https://cdn.service.example/prod/customer-service/index.html";
        } else {
            url = "https://cdn.service.example/test/customer-service/index.html";
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Same logic as goBackOrFinish, but the default back handling also runs after finish.
        if (webView.canGoBack()) {   // 如果网页可以返回
            webView.goBack();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is cleared so later clicks skip
        // the script call; any exception during teardown is only printed.
        try {
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回到上一个页面
    public void goBackOrFinish() {
        if (webView.canGoBack()) {   // 如果网页可以返回
            webView.goBack();
        } else {
            finish();
        }
    }
}

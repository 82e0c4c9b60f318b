package com.eltenex.bubbleforfun.AboutUs;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import app.util.AndroidUtils;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutUsActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("关于我们");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("泡泡乐玩\nV" + AndroidUtils.getVersionName(this));
        LinearLayoutAddContentView(textView);
    }
}

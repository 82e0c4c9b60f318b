package com.eltenex.bubbleforfun.AboutUs;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 用户协议
 */
public class slaActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("用户协议");
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("《泡泡乐玩用户协议》");
        LinearLayoutAddContentView(textView);
    }
}

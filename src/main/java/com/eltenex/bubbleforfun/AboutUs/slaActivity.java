package com.eltenex.bubbleforfun.AboutUs;

import android.os.Bundle;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 用户协议
 */
public class slaActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("用户协议");
        setTextContent("《泡泡乐玩用户协议》");
    }
}

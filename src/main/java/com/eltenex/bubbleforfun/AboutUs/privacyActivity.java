package com.eltenex.bubbleforfun.AboutUs;

import android.os.Bundle;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 隐私政策
 */
public class privacyActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("隐私政策");
        setTextContent("《泡泡乐玩隐私政策》");
    }
}

/*
 * Fills the about screen through CustomBaseActivity's helpers: a fixed title, then the app name
 * over the installed version name. The version is empty if package info can't be read.
 */
package com.eltenex.bubbleforfun.AboutUs;

import android.os.Bundle;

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
        setTextContent("泡泡乐玩\nV" + AndroidUtils.getVersionName(this));
    }
}

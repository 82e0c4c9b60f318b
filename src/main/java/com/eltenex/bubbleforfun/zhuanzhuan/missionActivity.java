package com.eltenex.bubbleforfun.zhuanzhuan;

import android.os.Bundle;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 赚赚页“正在进行”入口打开的任务页
 */
public class missionActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("正在进行");
    }
}

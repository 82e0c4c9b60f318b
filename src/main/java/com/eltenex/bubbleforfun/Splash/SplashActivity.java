/*
 * Routes each launch, and only the first matching branch runs. An intent with isAppHuanxing set to
 * 1 just closes this screen. A stored agreement (popSLA/sla == 1) goes straight to MainActivity.
 * Otherwise the agreement popup decides: confirm initialises the SDKs before MainActivity opens,
 * and cancel closes the screen.
 */
package com.eltenex.bubbleforfun.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.util.PopupManager;

import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.MyApplication;

/**
 * 启动页：首次启动弹出用户协议，同意后初始化 SDK 并进入首页；从后台唤醒（isAppHuanxing）时直接回到 App
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("isAppHuanxing", 0) == 1) {
            finish();
            return;
        }
        if (getSharedPreferences("popSLA", MODE_PRIVATE).getInt("sla", 0) == 1) {
            openMain();
            return;
        }
        // 同意时 showSlaPopup 写入 popSLA/sla = 1
        PopupManager.showSlaPopup(this, new PopupManager.PopupCallback() {
            @Override
            public void onConfirm() {
                MyApplication.initSdks(getApplicationContext());
                openMain();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    public final void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing after starting MainActivity takes the splash off the back stack, so Back from
        // the main screen leaves the app instead of returning here.
        finish();
    }
}

/*
 * Guide screen for switching to a new device, whose only action copies a fixed download link to
 * the clipboard.
 */
package com.eltenex.bubbleforfun.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.ClipboardUtils;

import app.EventLogger;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

public class changedevice_guid_activity extends CustomBaseActivity {

    public TextView copyLinkButton;

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        switch(view.getId()) {
            case R.id.copy_download_url:
                EventLogger.logEvent(this, AppConfig.ClickEvent.COPY_LINK);
                // The link is a constant. The click is logged as COPY_LINK before copying, and a
                // toast confirms the copy.
                String url = "http://www.download.example/";
                ClipboardUtils.copyText(ClipboardUtils.getClipboardManager(this), url);
                AndroidUtils.showToast("已复制下载地址", this);
                break;
        }
    }
    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        @SuppressLint("ResourceType") LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.activity_changedevice_guid,
                null, false);

        LinearLayoutAddContentView(contentView);
        setTitleText("更换手机设备指南");

        this.copyLinkButton = ((TextView) findViewById(R.id.copy_download_url));
        // The listener is this activity, so taps reach onClick above and are matched by the
        // copy_download_url id.
        this.copyLinkButton.setOnClickListener(this);
    }
}

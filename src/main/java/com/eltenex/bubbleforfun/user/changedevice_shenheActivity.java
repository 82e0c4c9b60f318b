/*
 * Shows the review state of a device-change request, passed in through the shenhe and content
 * extras. refreshStatus picks the image and texts from status. In the failed state it exposes a
 * contact link that opens openEmailOverlay, a full-screen layer added over the content that can
 * copy a support address or close itself.
 */
package com.eltenex.bubbleforfun.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AndroidUtils;
import app.util.ClipboardUtils;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

public class changedevice_shenheActivity extends CustomBaseActivity {

    /**
     * Review state read from the shenhe extra, defaulting to 1. Only 3 is treated as failed; every
     * other value counts as still under review.
     */
    public int status = 0;
    public String reason;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        @SuppressLint("ResourceType") LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.activity_changedevice_shenhe, null, false);

        LinearLayoutAddContentView(contentView);
        setTitleText("更换手机设备");

        status = getIntent().getIntExtra("shenhe",1);
        // May be null when the extra is absent, in which case string concatenation shows the
        // failure reason as "null".
        reason =  getIntent().getStringExtra("content");
        refreshStatus();
    }

    public final void refreshStatus() {
        ImageView imageView = (ImageView)findViewById(R.id.image);
        TextView titleView = (TextView)findViewById(R.id.text1);
        TextView reasonView = (TextView)findViewById(R.id.text2);
        TextView letterView = (TextView)findViewById(R.id.text3);

        // The listener is set in every state, but the view is visible only when status is 3.
        letterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEmailOverlay();
            }
        });
        if (status == 3) {
            imageView.setImageResource(R.mipmap.shenhe_shibai);
            titleView.setText("审核失败");
            reasonView.setText("失败原因：" + reason);

            letterView.setVisibility(View.VISIBLE);

        } else {
            imageView.setImageResource(R.mipmap.shenhe_tupian);
            titleView.setText("审核中...");
            reasonView.setText("审核中，预计1-3个工作日内会有审核结果。");

            letterView.setVisibility(View.GONE);
        }
    }

    /**
     * Each call inflates and adds a new overlay; closing removes only that instance.
     */
    public final void openEmailOverlay() {
        @SuppressLint("ResourceType") final View overlay =
                getLayoutInflater().inflate(R.layout.bindmobile_guid_emailwindow, null, false);

        // The empty listener makes the overlay consume taps, so the screen beneath cannot be
        // clicked through it.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {}
        });

        // 复制邮箱
        TextView titleView = (TextView)overlay.findViewById(R.id.title);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = "support@mail.example";
                ClipboardUtils.copyText(ClipboardUtils.getClipboardManager(changedevice_shenheActivity.this), email);
                AndroidUtils.showToast("已复制邮箱", changedevice_shenheActivity.this);
            }
        });

        // 关闭
        TextView closeButton = (TextView)overlay.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is whatever addContentView attached the overlay to; removing the
                // overlay from it reveals the underlying screen again.
                ViewGroup group = (ViewGroup)overlay.getParent();
                group.removeView(overlay);
            }
        });

        addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}

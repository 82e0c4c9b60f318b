package com.eltenex.bubbleforfun.InviteFriend;

import android.os.Bundle;
import android.widget.TextView;

import app.account.UserAccount;
import app.util.AndroidUtils;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 邀请明细：自己的邀请码与邀请人
 */
public class InviteDetailPageActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("邀请明细");

        UserAccount account = UserAccount.getInstance(this);
        TextView detailText = new TextView(this);
        int padding = AndroidUtils.dpToPx(16, this);
        detailText.setPadding(padding, padding, padding, padding);
        detailText.setTextSize(16);
        detailText.setText("我的邀请码:" + account.getInviteCodeOrDefault() + "\n我的邀请人:" + account.getInviterOrDefault());
        LinearLayoutAddContentView(detailText);
    }
}

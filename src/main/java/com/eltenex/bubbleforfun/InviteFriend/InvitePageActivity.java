package com.eltenex.bubbleforfun.InviteFriend;

import android.os.Bundle;
import android.widget.TextView;

import app.account.UserAccount;
import app.util.AndroidUtils;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;

/**
 * 邀请好友：显示自己的邀请码
 */
public class InvitePageActivity extends CustomBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("邀请好友");

        UserAccount account = UserAccount.getInstance(this);
        TextView codeText = new TextView(this);
        int padding = AndroidUtils.dpToPx(16, this);
        codeText.setPadding(padding, padding, padding, padding);
        codeText.setTextSize(16);
        codeText.setText("我的邀请码:" + account.getInviteCodeOrDefault());
        LinearLayoutAddContentView(codeText);
    }
}

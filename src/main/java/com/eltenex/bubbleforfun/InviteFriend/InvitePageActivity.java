/*
 * Shows the user's invite code: after the base activity is created, it sets the page title, then
 * reads the code from the shared UserAccount instance and displays it after a fixed label.
 */
package com.eltenex.bubbleforfun.InviteFriend;

import android.os.Bundle;

import app.account.UserAccount;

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
        setTextContent("我的邀请码:" + account.getInviteCodeOrDefault());
    }
}

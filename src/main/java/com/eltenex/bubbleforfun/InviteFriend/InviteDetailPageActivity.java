/*
 * Shows the user's own invite code and inviter on two lines under a fixed title. Both come from
 * the UserAccount singleton's OrDefault getters, once, when the page is created.
 */
package com.eltenex.bubbleforfun.InviteFriend;

import android.os.Bundle;

import app.account.UserAccount;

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
        setTextContent("我的邀请码:" + account.getInviteCodeOrDefault() + "\n我的邀请人:" + account.getInviterOrDefault());
    }
}

/*
 * Displays the account's current phone number and opens changePhoneActivity to change it.
 */
package com.eltenex.bubbleforfun.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.account.UserAccount;
import app.util.AppConfig;

import app.EventLogger;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

public class phoneNumberActivity  extends CustomBaseActivity {
    public TextView phoneText;
    public TextView changeButton;

   /**
    * Must run after the layout is added in onCreate, because onResume depends on phoneText being
    * set.
    */
   public final void initViews() {
        this.phoneText = ((TextView) findViewById(R.id.phone_list_more));


         this.changeButton = ((TextView) findViewById(R.id.phone_list_message));
       this.changeButton.setOnClickListener(this);



   }
    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch(view.getId())
        {
       case R.id.phone_list_message:
           EventLogger.logEvent(phoneNumberActivity.this, AppConfig.ClickEvent.CHANGE_PHONE);
           // No title extra is sent, so changePhoneActivity falls back to its change mode.
           Intent intent = new Intent(phoneNumberActivity.this,changePhoneActivity.class);
           startActivity(intent);
           break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        @SuppressLint("ResourceType") LayoutInflater inflater = getLayoutInflater();

        View manageView = inflater.inflate(R.layout.phone_list, null, false);
        LinearLayoutAddContentView(manageView);

        setTitleText("手机号");
        initViews();

    }

    @Override
    public void onResume()
    {
        super.onResume();
      // The number is read in onResume rather than onCreate, so it reflects a change saved by
      // changePhoneActivity when the user returns.
      UserAccount a = UserAccount.getInstance(phoneNumberActivity.this);
        phoneText.setText(a.phoneNumber);
    }
}

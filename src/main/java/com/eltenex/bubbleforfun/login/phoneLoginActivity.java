/*
 * Runs the phone-number screen, which either logs in with an SMS code or binds a phone number to
 * the current account. The title extra chooses the mode: with no title it logs in, and with a
 * title it binds. The get-code button asks SmsSender for a code and starts a 60-second countdown.
 * The countdown ticks on a Timer thread and posts to messageHandler, the only path by which those
 * ticks touch the button. Because this class is the TextWatcher on both fields, submit stays
 * disabled until both are non-empty. A successful login stores the phone and reopens MainActivity
 * on the tab it came from, while a successful bind saves the phone and finishes.
 */
package com.eltenex.bubbleforfun.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AndroidUtils;
import app.net.SmsSender;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.account.UserAccount;

import com.eltenex.bubbleforfun.AboutUs.privacyActivity;
import com.eltenex.bubbleforfun.AboutUs.slaActivity;
import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class phoneLoginActivity extends CustomBaseActivity implements SmsSender.Listener, View.OnClickListener, TextWatcher {

    public Button getCodeButton;
    public Button submitButton;
    public EditText phoneEditText;
    public EditText codeEditText;
    /**
     * Tab index from the "selected" extra, default 0, sent back to MainActivity after a successful
     * login.
     */
    public int selectedIndex;

    public TextView titleTextView;

    public TextView slaTextView;
    public TextView privacyTextView;

    public SmsSender smsSender = null;

    /**
     * Built in startCountdown and cancelled and nulled by stopCountdown, so each countdown gets
     * fresh objects, because a cancelled java.util.Timer cannot schedule again.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    /**
     * Set to 60 on the main thread and then read and decremented on the Timer thread.
     */
    public int countdownSeconds = 0;

    /**
     * Created on the main thread, so its messages run there. what 1 shows the seconds left in
     * arg1, what 2 restores the button, and what 3 and 4 report how the SMS send went.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // 显示剩余的秒数
            if (message.what == 1) {
                // %02d pads to two digits, so arg1 9 shows as "重新获取 09".
                getCodeButton.setText(String.format("重新获取 %02d", message.arg1));
                getCodeButton.setTextColor(Color.parseColor("#cccccc"));
            }
            // 倒计时结束
            if (message.what == 2) {
                // In the shown code this is the only place the button is enabled again after
                // startCountdown disables it.
                getCodeButton.setText("获取验证码");
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(Color.parseColor("#212121"));
            }
            // 发送成功
            if (message.what == 3) {
                AndroidUtils.showToast("发送成功", phoneLoginActivity.this);
                AndroidUtils.focusEditText(phoneLoginActivity.this, codeEditText);
            }
            // 发送短信失败
            if (message.what == 4) {
                AndroidUtils.showToast("发送失败", phoneLoginActivity.this);
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LayoutInflater inflater = getLayoutInflater();
        View parentView = inflater.inflate(R.layout.activity_phone_login, null, false);
        LinearLayoutAddContentView(parentView);
        setDividerVisible(View.GONE);

        initViews();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.send_code_btn:
                sendCode();
                break;

            case R.id.submit:
                // The mode comes from the displayed title: initViews sets "手机登录" only when the
                // title extra is missing or empty, and any other title means bind.
                if (titleTextView.getText().toString().equals("手机登录")) {
                    login();
                } else {
                    bindPhone();
                }
                break;

            case R.id.sla:
                Intent intent1 = new Intent(this, slaActivity.class);
                startActivity(intent1);
                break;
            case R.id.privacy:
                Intent intent2 = new Intent(this, privacyActivity.class);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both fields share this watcher, so an edit to either one checks both lengths again.
        if (this.phoneEditText.length() <= 0 || this.codeEditText.length() <= 0) {
            this.submitButton.setEnabled(false);
        } else {
            this.submitButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here cancels the Timer, so no more ticks reach the handler after
        // the screen is destroyed.
        this.smsSender = null;
        stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 登录框默认获取焦点值
        AndroidUtils.focusEditText(this, this.phoneEditText);
    }

    /**
     * Centred toast used for input checks, unlike AndroidUtils.showToast in the network callbacks.
     */
    public final void showToast(String text) {
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public final void sendCode() {
        final String mobile = this.phoneEditText.getText().toString();

        if (mobile.length() <= 0) {
            showToast("请输入手机号码");
            return;
        }

        // The country code is fixed at "86". The countdown starts as soon as the request is made,
        // without waiting for its result.
        this.smsSender.sendCode("86", mobile);
        this.startCountdown();
    }

    public final void login() {
        // 验证码登录
        final String phone = this.phoneEditText.getText().toString();
        final String verifycode = this.codeEditText.getText().toString();

        if (phone.length() == 0) {
            showToast("请输入手机号码");
            return;
        }

        if (verifycode.length() == 0) {
            showToast("请输入手机验证码");
            return;
        }
        // loginSms takes the code first and then the phone, while bindMobile takes the phone
        // first.
        ApiClient.getInstance(this).loginSms(verifycode, phone, new JsonCallback() {
            @Override
            public void onFailure(Object value) {
                AndroidUtils.showToast("登录失败", phoneLoginActivity.this);
            }

            @Override
            public void onSuccessJson(Object value, JSONObject json) {
                // Success needs a "code" of 1 and also a non-empty "data" object, or the login is
                // reported as failed.
                if (json.optInt("code") == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null && data.length() > 0) {
                        UserAccount account = UserAccount.getInstance(phoneLoginActivity.this);
                        account.phoneNumber = phone;
                        account.updateFromResponse((Response<Object>) value);
                        showToast("登录成功");
                        Intent intent = new Intent(phoneLoginActivity.this, MainActivity.class);
                        // CLEAR_TOP removes the activities above an existing MainActivity, this
                        // screen included, when it is already in the task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("selected", selectedIndex);
                        startActivity(intent);
                    } else {
                        AndroidUtils.showToast("数据异常，登录失败", phoneLoginActivity.this);
                    }
                } else {
                    AndroidUtils.showMessage(phoneLoginActivity.this, json, "登录失败");
                }
            }
        });
    }

    public final void startCountdown() {
        // 暂停发送按钮
        this.getCodeButton.setEnabled(false);
        // Tick trace: the first tick at 1 s shows 60 and the 60th shows 1 and leaves 0. The 61st,
        // at 61 s, sends what 2 and stops the timer.
        countdownSeconds = 60;

        // stopCountdown nulls both fields, so a new countdown always creates a new Timer and task.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    if (countdownSeconds == 0) {
                        messageHandler.sendEmptyMessage(2);
                        stopCountdown();
                    } else {
                        messageHandler.obtainMessage(1, countdownSeconds, 0).sendToTarget();
                        countdownSeconds--;
                    }
                }
            };
        }

        if (countdownTimer != null && countdownTask != null) {
            countdownTimer.schedule(countdownTask, 1000, 1000);
        }
    }

    /**
     * Called from the Timer thread when the count reaches zero and from onDestroy. Cancelling
     * inside the running task lets that run finish.
     */
    public final void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    public final void initViews() {
        // Created before the click listeners are set, because sendCode calls it without a null
        // check.
        this.smsSender = new SmsSender(this, this);
        this.getCodeButton = findViewById(R.id.send_code_btn);
        this.getCodeButton.setOnClickListener(this);
        this.submitButton = findViewById(R.id.submit);
        this.submitButton.setOnClickListener(this);
        this.submitButton.setEnabled(false);
        this.phoneEditText = findViewById(R.id.phone);
        this.phoneEditText.addTextChangedListener(this);
        this.codeEditText = findViewById(R.id.code);
        this.codeEditText.addTextChangedListener(this);

        selectedIndex = getIntent().getIntExtra("selected", 0);
        titleTextView = findViewById(R.id.title_tv);
        // A non-empty title switches to bind mode and relabels submit as "完成".
        String title = getIntent().getStringExtra("title");
        if (title == null || title.length() == 0) {
            title = "手机登录";
        }else{
            submitButton.setText("完成");
        }
        titleTextView.setText(title);

        slaTextView = findViewById(R.id.sla);
        slaTextView.setOnClickListener(this);
        privacyTextView = findViewById(R.id.privacy);
        privacyTextView.setOnClickListener(this);

    }

    /**
     * Only afterTextChanged does any work, and this callback is left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Checks the input the same way as login, but on success it calls save() itself and finishes
     * back to the caller.
     */
    public final void bindPhone() {
        final String phone = this.phoneEditText.getText().toString();
        String verifycode = this.codeEditText.getText().toString();

        if (phone.length() == 0) {
            showToast("请输入手机号码");
            return;
        }

        if (verifycode.length() == 0) {
            showToast("请输入手机验证码");
            return;
        }

        ApiClient.getInstance(this).bindMobile(phone, verifycode, new JsonCallback() {
            @Override
            public void onFailure(Object value) {
                AndroidUtils.showToast("绑定失败", phoneLoginActivity.this);
            }

            @Override
            public void onSuccessJson(Object value, JSONObject json) {
                if (json.optInt("code") == 1) {
                    AndroidUtils.showToast("绑定成功", phoneLoginActivity.this);
                     UserAccount account = UserAccount.getInstance(phoneLoginActivity.this);
                     account.phoneNumber = phone;
                     account.save();
                     finish();
                } else {
                    AndroidUtils.showMessage(phoneLoginActivity.this, json, "绑定失败");
                }
            }
        });
    }
}

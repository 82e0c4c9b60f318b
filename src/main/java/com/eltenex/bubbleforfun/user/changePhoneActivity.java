/*
 * Lets the user change or bind the account's phone number with an SMS code. The "title" extra
 * picks the mode: change when it is missing or empty, bind when it equals 绑定手机号. onClick routes
 * the get-code button to sendSmsCode, and the confirm button to changePhoneNumber (after a warning
 * dialog) or to bindPhone. Both of those check the inputs and call ApiClient, and on a response
 * code of 1 save the new number into the shared UserAccount. Sending a code starts a one-second
 * Timer whose task runs off the UI thread and reaches the views only through handler messages.
 * When the isLoginBind extra is set, the title-bar skip action and a successful bind both lead to
 * MainActivity with a remapped tab.
 */
package com.eltenex.bubbleforfun.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.net.SmsSender;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.account.UserAccount;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;

import app.EventLogger;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class changePhoneActivity  extends CustomBaseActivity implements SmsSender.Listener {

    public TextView sendCodeButton;
    public  EditText codeInput;
    public EditText phoneInput;
    public TextView confirmButton;
    public TextView tipView;
    public SmsSender smsSender = null;

    /**
     * Created lazily in startCountdown and nulled by stopCountdown, because a cancelled Timer or
     * TimerTask cannot be scheduled again. The null checks in startCountdown rely on that reset.
     */
    public Timer countdownTimer;
    public TimerTask countdownTask;
    /**
     * Seconds left before the get-code button is re-enabled; set to 60 on start and decremented on
     * the timer thread.
     */
    public int countdown = 0;
    /**
     * Mode selector compared by string equality in initViews and onClick. Any value other than the
     * two known titles shows the bind labels, but the confirm button then does nothing beyond
     * logging.
     */
    public String title;
    /**
     * Tab index passed to MainActivity as the "selected" extra. It defaults to tabMypage and may
     * be rewritten before navigation when it equals tabRedBag.
     */
    public int selectedTab;
    /**
     * Set from the isLoginBind extra; it adds the skip action and sends a successful bind to
     * MainActivity instead of just finishing.
     */
    public boolean fromLoginBind;

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("des", this.title);
        switch (view.getId()) {
            case R.id.layout_border:

                EventLogger.logEvent(changePhoneActivity.this, AppConfig.ClickEvent.CONFIRM_BIND,eventParams);

                // Changing the number locks out the old one, so the request runs only after the
                // user confirms the two-line warning; cancelling the dialog does nothing.
                if (title.equals("更换手机号")){
                    JSONObject json = new JSONObject();
                    try {
                        json.put("des1", "换绑后原手机号无法使用");
                        json.put("des2", "换绑后，旧手机号不能再登录及绑定泡泡乐玩账号，请谨慎操作。");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    new PopupManager().showTwoLineDialog(changePhoneActivity.this,json, new PopupManager.PopupCallback() {
                        @Override
                        public void onConfirm() {
                            changePhoneNumber();
                        }
                        @Override
                        public void onCancel() {

                        }
                    });


                }else if (title.equals("绑定手机号")){
                    bindPhone();

                }

                 break;
            case R.id.change_phone_skip:
                JSONObject json = new JSONObject();
                try {
                   json.put("title","确认跳过");
                   json.put("des","未绑定手机号可能无法正常领取新人奖励及提现");
                   json.put("cancel","确认跳过");
                   json.put("ok","去绑定");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                  // The dialog's cancel button carries the skip label, and its callback leaves for
                  // MainActivity. The ok button ("go bind") has an empty callback, which keeps the
                  // user on this screen.
                  new PopupManager().showConfirmDialog(changePhoneActivity.this,json, new PopupManager.PopupCallback() {
                      @Override
                      public void onConfirm() {

                      }

                      @Override
                      public void onCancel() {
                          Intent intent = new Intent(changePhoneActivity.this, MainActivity.class);
                          // CLEAR_TOP closes this screen only if MainActivity is already in the
                          // task; otherwise a new MainActivity starts on top and this activity
                          // stays beneath it.
                          intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                          UserAccount acc = UserAccount.getInstance(changePhoneActivity.this);

                          // Example: with selectedTab equal to tabRedBag, a newPeopleFlag of 1
                          // opens tabZhuanzhuan. Any other flag sets the redbagtoLogin preference
                          // to 0 and opens tabShoujinbi. Other tabs pass through unchanged.
                          // bindPhone repeats the same logic, so keep the two in step.
                          if(selectedTab == MainActivity.tabRedBag) {
                              if (acc.newPeopleFlag == 1) {
                                  selectedTab = MainActivity.tabZhuanzhuan;
                              } else {
                                  SharedPreferences pref = getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
                                  pref.edit().putInt("redbagtoLogin",0).commit();

                                  selectedTab = MainActivity.tabShoujinbi;
                              }
                          }
                          intent.putExtra("selected", selectedTab);

                          startActivity(intent);
                      }
                  });

                  break;
            case R.id.secondnd_layout:
                EventLogger.logEvent(changePhoneActivity.this, AppConfig.ClickEvent.GET_CODE,eventParams);
                sendSmsCode();
                break;


        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        View contentView = getLayoutInflater().inflate(R.layout.change_phone,null,false);
        LinearLayoutAddContentView(contentView);

        // The default matters because initViews and onClick call equals on the title and would
        // fail on null.
        this.title = getIntent().getStringExtra("title");
        if ((this.title == null) || (this.title.length() == 0)) {
            this.title = "更换手机号";
        }

        setTitleText(this.title);
        this.selectedTab = getIntent().getIntExtra("selected",MainActivity.tabMypage);
        this.fromLoginBind = getIntent().getBooleanExtra("isLoginBind", false);

        // The skip view shares onClick with the other buttons and is matched by its
        // change_phone_skip id. The title bar's left layout is hidden while skip is shown.
        if(this.fromLoginBind) {
            TextView skipView = new TextView(this);
            skipView.setText("跳过");
            skipView.setTextSize(13);
            skipView.setTextColor(this.getResources().getColor(R.color.smb_text_red));
            skipView.setId(R.id.change_phone_skip);
            skipView.setOnClickListener(this);

            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.addRule(RelativeLayout.CENTER_VERTICAL);

            this.titleBar.addRightView(skipView, param);
            this.titleBar.setLeftLayoutVisible(View.GONE);
        }

        // initViews must run after the content view is added and the title is set, since it looks
        // views up by id and branches on the title.
        initViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.smsSender = null;
        // Cancelling the timer here stops its task from posting to the handler after the screen is
        // destroyed.
        stopCountdown();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AndroidUtils.focusEditText(this, this.phoneInput);
    }

    public final void initViews() {
        this.smsSender = new SmsSender(this, this);
        this.phoneInput = (EditText) findViewById(R.id.challage_phone);
        this.codeInput = (EditText) findViewById(R.id.input_code);
        this.sendCodeButton = ((TextView) findViewById(R.id.secondnd_layout));
        this.sendCodeButton.setOnClickListener(this);
        this.confirmButton = ((TextView) findViewById(R.id.layout_border));
        this.confirmButton.setOnClickListener(this);

        this.tipView = (TextView)findViewById(R.id.tip_text);
        if (this.title.equals("更换手机号")) {
            this.confirmButton.setText("确定更换");
            this.tipView.setText("更新新手机号登录后，旧手机账号将被注销");
        } else {
            this.confirmButton.setText("立即绑定");
            this.tipView.setText("绑定后，可直接用该手机号提现和登录泡泡乐玩");
        }
    }

    /**
     * Checks run in order: empty phone, phone equal to the stored number, empty code. The first
     * failure shows a toast and returns without a request. The API here takes the code before the
     * phone, unlike bindMobile.
     */
    public final void changePhoneNumber()
    {

        final String phone = this.phoneInput.getText().toString();
        String code = this.codeInput.getText().toString();
        if (phone.length() == 0) {
            AndroidUtils.showToast("请输入手机号码", this);
            return;
        }
        UserAccount account = UserAccount.getInstance(this);
        if (phone.equals(account.phoneNumber))
        {
            AndroidUtils.showToast("请填写新的手机号", this);
            return;
        }
        if (code.length() == 0) {
            AndroidUtils.showToast("请输入手机验证码", this);
            return;
        }
        ApiClient.getInstance(this).switchSmsLogin(code,phone,new JsonCallback() {
            @Override
            public void onSuccessJson(Object extraData, JSONObject json) {
                // optInt gives 0 when "code" is absent, so only an explicit 1 counts as success.
                // The cached UserAccount is saved before finishing, so screens that read it on
                // resume see the new number.
                if (json.optInt("code") ==1) {
                    AndroidUtils.showToast("换绑成功",changePhoneActivity.this);

                    UserAccount a = UserAccount.getInstance(changePhoneActivity.this);
                    a.phoneNumber = phone;
                    a.save();

                    finish();

                }else {
                    AndroidUtils.showMessage(changePhoneActivity.this,json,"换绑失败");
                }
            }

            @Override
            public void onFailure(Object extraData) {
                AndroidUtils.showToast("换绑失败",changePhoneActivity.this);
            }
        });

    }

    /**
     * The code is always sent with country code 86. The countdown starts right after sendCode is
     * called, without waiting on its result, so the button stays locked for the full minute either
     * way.
     */
    public final void sendSmsCode() {
        String phone =    this.phoneInput.getText().toString();
        if (phone.length() <= 0) {
            AndroidUtils.showToast("请输入手机号码", this);
            return;
        }
        this.smsSender.sendCode("86", phone);
        startCountdown();
    }

    /**
     * The task first fires one second after scheduling and then every second. With countdown at 60
     * it posts message 1 with arg1 60, 59 … 1; on the sixty-first run it finds 0, posts message 2
     * to restore the button, and stops itself. The button stays disabled meanwhile, so a second
     * tap cannot reschedule the same task.
     */
    public final void startCountdown() {
        this.sendCodeButton.setEnabled(false);
        this.countdown = 60;
        if (this.countdownTimer == null) {
            this.countdownTimer = new Timer();
        }
        if (this.countdownTask == null) {
            this.countdownTask = new TimerTask() {
                @Override
                public void run() {
                    if (changePhoneActivity.this.countdown == 0) {
                        changePhoneActivity.this.handler.sendEmptyMessage(2);
                        changePhoneActivity.this.stopCountdown();
                        return;
                    }
                    changePhoneActivity.this.handler.obtainMessage(1, changePhoneActivity.this.countdown, 0).sendToTarget();
                    changePhoneActivity.this.countdown -= 1;
                }
            };
        }
        if ((this.countdownTask != null) && (this.countdownTimer != null)) {
            this.countdownTimer.schedule(this.countdownTask, 1000L, 1000L);
        }
    }

    public final void stopCountdown() {
        if (this.countdownTimer != null) {
            this.countdownTimer.cancel();
            this.countdownTimer = null;
        }
        if (this.countdownTask != null) {
            this.countdownTask.cancel();
            this.countdownTask = null;
        }
    }

    /**
     * Unlike changePhoneNumber, this does not compare the input with the stored number, and it
     * passes the phone before the code.
     */
    public final void bindPhone() {
        final String phone = this.phoneInput.getText().toString();
        String code = this.codeInput.getText().toString();
        if (phone.length() == 0) {
            AndroidUtils.showToast("请输入手机号码", this);
            return;
        }
        if (code.length() == 0) {
            AndroidUtils.showToast("请输入手机验证码", this);
            return;
        }
        ApiClient.getInstance(this).bindMobile(phone,code,new JsonCallback() {
           @Override
            public void onSuccessJson(Object extraData, JSONObject json) {
               if (json.optInt("code") ==1) {
                  AndroidUtils.showToast("绑定成功",changePhoneActivity.this);

                  UserAccount account = UserAccount.getInstance(changePhoneActivity.this);
                  account.phoneNumber = phone;
                  account.save();

                  // From the login flow the user goes to MainActivity with the same tab remapping
                  // as the skip path; otherwise the screen simply closes.
                  if (changePhoneActivity.this.fromLoginBind) {
                      Intent intent = new Intent(changePhoneActivity.this, MainActivity.class);
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                      if(selectedTab == MainActivity.tabRedBag) {
                          if (account.newPeopleFlag == 1) {
                              selectedTab = MainActivity.tabZhuanzhuan;
                          } else {
                              SharedPreferences pref = getSharedPreferences("newerRegBag", Context.MODE_PRIVATE);
                              pref.edit().putInt("redbagtoLogin",0).commit();

                              selectedTab = MainActivity.tabShoujinbi;
                          }
                      }
                      intent.putExtra("selected", selectedTab);

                      startActivity(intent);
                  } else {
                      changePhoneActivity.this.finish();
                  }


               }else {
                   AndroidUtils.showMessage(changePhoneActivity.this,json,"绑定失败");
               }

          }

            @Override
            public void onFailure(Object extraData) {
                AndroidUtils.showToast("绑定失败",changePhoneActivity.this);
            }
        });

    }

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views. The timer posts 1 (arg1 is the seconds left, shown zero-padded, e.g. 05)
     * and 2 (reset); 3 and 4 show toasts for the SMS send result.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    sendCodeButton.setText(String.format("重新获取 %02d", msg.arg1));
                    sendCodeButton.setTextColor(Color.parseColor("#cccccc"));
                    break;
                case 2:
                    sendCodeButton.setText("获取验证码");
                    sendCodeButton.setEnabled(true);
                    sendCodeButton.setTextColor(Color.parseColor("#212121"));
                    break;
                case 3:
                    AndroidUtils.showToast("发送成功", changePhoneActivity.this);

                    AndroidUtils.focusEditText(changePhoneActivity.this, codeInput);

                    break;
                case 4:
                    AndroidUtils.showToast("发送失败", changePhoneActivity.this);
                    break;
            }
        }
    };
}

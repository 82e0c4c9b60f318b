/*
 * Shows a login screen in one of two styles taken from the "style" extra: style 1 loads this
 * device's login info from the server and logs in through WeChat, and style 2 logs in with a phone
 * number and SMS code. Style 1 can open a second instance in style 2, passing on the phone number
 * and avatar URL it received. The countdown timer and network callbacks post message codes to
 * uiHandler, which updates views and navigates. WeChat login spans leaving and returning to the
 * app: startWechatLogin sets pendingWechatAuth, and onResume then exchanges the returned code.
 */
package com.eltenex.bubbleforfun.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.dialog.LoadingDialog;
import app.net.SmsSender;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.share.WeChatShare;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.ClipboardUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.bubbleforfun.AboutUs.privacyActivity;
import com.eltenex.bubbleforfun.AboutUs.slaActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.user.changeDeviceActivity;
import com.eltenex.bubbleforfun.user.changePhoneActivity;
import com.eltenex.bubbleforfun.user.changedevice_shenheActivity;

import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录界面
 *       style 1：微信登录
 *       style 2：手机号验证码登录
 *
 * 在需要登录的地方统一使用
 *
 *        loginActivity.startLoginIfLoggedOut(activity, selected)
 *    即可根据登录的情况自动跳转
 */
public class loginActivity extends Activity implements View.OnClickListener, SmsSender.Listener {
    /**
     * Message codes for uiHandler, told apart by msg.what: 1 to 4 drive the SMS countdown and send
     * result, 5 to 7 the WeChat login, and 8 carries a server message in the Bundle under "msg".
     */
    public static final int WX_LOGIN_STATUS_UPDATE = 5;
    public static final int WX_LOGIN_STATUS_FAILED = 6;
    public static final int WX_LOGIN_STATUS_SHOWWAITDIALOG = 7;
    public static final int stopCountDownMessage = 2;
    public static final int continueCountDownMessage = 1;
    public static final int sendCodeSuccessMessage = 3;
    public static final int sendCodeFailedMessage = 4;
    public static final int showServerMsgMessage = 8;

    /**
     * Tab index from the caller, forwarded to MainActivity after login; when it equals
     * MainActivity.tabRedBag it is remapped on success.
     */
    public int selected;


    /**
     * Defaults to 1; the login button treats any value other than 1 as phone login, but
     * loadLoginStyle sets up a layout only for 1 and 2.
     */
    public int style;    // 属于哪一种登录界面
    /**
     * Set from is_new_device in style 1; when it is 1, a WeChat login whose account has no phone
     * number goes to phone binding first.
     */
    public int newDevice;    // 是不是新设备
    public String imageUrl;    // 头像图片的url
    /**
     * Rejection text from the server, passed to the review-status screen when deviceStatus is
     * neither 0 nor 2.
     */
    public String refuseContent;


    public TextView tipTextView;
    public RelativeLayout loginButtonLayout;
    public TextView slaTextView;
    public TextView privacyTextView;
    public ImageView backButton;
    public CheckBox agreementCheckBox; // 服务协议

    /**
     * Created in initViews with this activity as its listener, and set to null in onDestroy.
     */
    public SmsSender smsSender = null;

    public LinearLayout copyEmailLayout;    // 复制邮箱部件
    public LinearLayout changeDeviceLayout;    // 更换设备部件
    public LinearLayout phoneLoginLayout;    // 手机号登录部件
    public ImageView logoImageView;    // logo图片
    public TextView loginTitleView;    // 登录标题
    public ImageView avatarImageView;    // 头像
    public EditText phoneEditText;    // 手机输入框
    public EditText codeEditText;    // 短信验证码输入框
    public TextView sendCodeButton;    // 获取短信验证码按钮
    /**
     * In style 1 it holds the phone number from the server; in style 2 it comes from the intent,
     * and sendCode accepts only this number unless AppConfig.debugMode is set.
     */
    public String phoneNumber;    // 手机号码
    /**
     * Timer and task exist only while a countdown runs; cancelCountdown cancels both and sets them
     * to null, so the next startCountdown creates fresh ones, because a cancelled Timer cannot be
     * scheduled again.
     */
    public TimerTask countdownTask;
    public Timer countdownTimer;
    /**
     * Decremented on the timer thread; the value reaches the UI as msg.arg1.
     */
    public int countdown = 0;    // 获取短信验证码按钮时的秒数
    /**
     * 0 and 2 open the change-device form, 4 hides the change-device and copy-email rows, and any
     * other value opens the review-status screen.
     */
    public int deviceStatus = 0;    // 设备状态
    public RelativeLayout switchStyleLayout;    // 切换样式按钮

    /**
     * True from startWechatLogin until the next onResume, which consumes it once.
     */
    public boolean pendingWechatAuth;

    /**
     * 登陆点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back_btn:
                finish();
                break;
            case R.id.login_button_layout:
                // Both login paths require the agreement box, which initViews leaves unticked.
                if (!agreementCheckBox.isChecked())  {
                    AndroidUtils.showToast("请先阅读并同意服务协议", this);
                    return;
                }
                // Style 1 goes to WeChat; every other style goes to phone-code login.
                if (style == 1) {
                    EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_WECHAT);
                    startWechatLogin();
                } else {
                    EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_PHONE);
                    loginWithCode();
                }
                break;
            case R.id.service_lua_textview:    // 点击服务协议
                EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_SLA);
                Intent intent2 = new Intent(this, slaActivity.class);
                startActivity(intent2);
                break;
            case R.id.login_privacy_textView:    //点击个人隐私协议
                EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_PRIVACY);
                Intent intent3 = new Intent(this, privacyActivity.class);
                startActivity(intent3);
                break;
            case R.id.copy_email_layout:    // 复制邮箱
                EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_COPY_EMAIL);
                ClipboardUtils.copyText(ClipboardUtils.getClipboardManager(this), "support@mail.example");
                AndroidUtils.showToast("已复制邮箱", this);
                break;
            case R.id.change_device_layout:    // 更换设备
                EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_CHANGE_DEVICE);
                // Status 0 or 2 opens the request form; any other value, e.g. 1 or 3, shows the
                // review screen with the status and the rejection text.
                if (deviceStatus == 0 || deviceStatus == 2) {
                    Intent intent = new Intent(this, changeDeviceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, changedevice_shenheActivity.class);
                    intent.putExtra("shenhe", deviceStatus);
                    intent.putExtra("content", refuseContent);
                    startActivity(intent);
                }
                break;
            case R.id.switch_style_layout:    // 切换到手机号登录
                // Opens a new style 2 instance on top of this one with the server's phone number
                // and avatar URL, so the new screen can check the typed number and show the
                // avatar.
                Intent intent_1 = new Intent(this, loginActivity.class);
                intent_1.putExtra("selected", selected);
                intent_1.putExtra("style", 2);
                intent_1.putExtra("phoneNumber", phoneNumber);
                intent_1.putExtra("imageUrl", imageUrl);
                startActivity(intent_1);
                break;
            case R.id.send_code_button:    // 发送短信验证码
                EventLogger.logEvent(this, AppConfig.ClickEvent.LOGIN_SEND_CODE);
                sendCode();
                break;
            default:
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_login_layout);
        // Missing extras default to tab 0 and style 1; phoneNumber and imageUrl stay null when
        // absent.
        selected = getIntent().getIntExtra("selected", 0);
        style = getIntent().getIntExtra("style", 1);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        imageUrl = getIntent().getStringExtra("imageUrl");
        initViews();
        // Reset after initViews so a new screen does not take its first onResume as a return from
        // WeChat.
        pendingWechatAuth = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops its task from posting to the handler after the screen is
        // gone.
        smsSender = null;
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the resume that follows startWechatLogin continues the login; the flag is cleared
        // first so later resumes do nothing.
        if (!pendingWechatAuth) {
            return;
        }
        pendingWechatAuth = false;
        loginWithWechatCode();
    }

    public final void initViews() {
        // Every lookup and listener below must be set before loadLoginStyle runs, because it reads
        // these fields, including inside its async callback.
        smsSender = new SmsSender(this, this);
        switchStyleLayout = (RelativeLayout) findViewById(R.id.switch_style_layout);
        // Hidden by default and shown only when style 1 receives a phone number from the server.
        switchStyleLayout.setVisibility(View.GONE);
        switchStyleLayout.setOnClickListener(this);
        tipTextView = (TextView) findViewById(R.id.tips_textView);
        loginButtonLayout = (RelativeLayout) findViewById(R.id.login_button_layout);
        loginButtonLayout.setOnClickListener(this);
        slaTextView = (TextView) findViewById(R.id.service_lua_textview);
        slaTextView.setOnClickListener(this);
        privacyTextView = (TextView) findViewById(R.id.login_privacy_textView);
        privacyTextView.setOnClickListener(this);
        backButton = (ImageView) findViewById(R.id.login_back_btn);
        backButton.setOnClickListener(this);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkBox);
        agreementCheckBox.setChecked(false);
        copyEmailLayout = (LinearLayout) findViewById(R.id.copy_email_layout);
        copyEmailLayout.setOnClickListener(this);
        changeDeviceLayout = (LinearLayout) findViewById(R.id.change_device_layout);
        changeDeviceLayout.setOnClickListener(this);
        phoneLoginLayout = (LinearLayout) findViewById(R.id.phone_login_layout);
        phoneLoginLayout.setVisibility(View.GONE);
        logoImageView = (ImageView) findViewById(R.id.logo_imageView);
        loginTitleView = (TextView) findViewById(R.id.login_title_textview);
        avatarImageView = (ImageView) findViewById(R.id.avatar_imageView);
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        codeEditText = (EditText) findViewById(R.id.verification_code_edittext);
        sendCodeButton = (TextView) findViewById(R.id.send_code_button);
        sendCodeButton.setOnClickListener(this);
        loadLoginStyle();
    }

    /**
     * Style 1 fills the screen asynchronously from the device-login response; style 2 sets up the
     * layout at once from the intent extras.
     */
    public final void loadLoginStyle() {
        if (style == 1) {
            ApiClient.getInstance(this).loginDevice(new JsonCallback() {
                @Override
                public void onFailure(Object response) {}
                @Override
                public void onSuccessJson(Object response, JSONObject json) {
                    // Any code other than 1, or a missing data object, leaves the default layout
                    // unchanged.
                    if (json.optInt("code") != 1) return;
                    JSONObject data = json.optJSONObject("data");
                    if (data == null) return;
                    newDevice = data.optInt("is_new_device");
                    // Devices that are not new hide the copy-email and change-device rows.
                    if (newDevice == 0) {    // 非新增设备
                        copyEmailLayout.setVisibility(View.GONE);
                        changeDeviceLayout.setVisibility(View.GONE);
                    }
                    // An empty avatar URL keeps the default image; a non-empty one is loaded with
                    // a 30dp corner radius and saved to the field so a style 2 screen receives it.
                    String imageUrl = data.optString("head_image");
                    if (imageUrl != null && imageUrl.length() > 0) {
                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.default_head_img);
                        options.transforms(new RoundedCorners(AndroidUtils.dpToPx(30 , loginActivity.this)));
                        Glide.with(loginActivity.this).
                                load(imageUrl).apply(options).into(avatarImageView);
                        loginActivity.this.imageUrl = imageUrl;
                    }
                    deviceStatus = data.optInt("device_status");
                    if (deviceStatus == 4) {
                        copyEmailLayout.setVisibility(View.GONE);
                        changeDeviceLayout.setVisibility(View.GONE);
                    }
                    String weChat = data.optString("nick_name");
                    if (weChat != null && weChat.length() > 0) {
                        tipTextView.setText("请使用\"" + weChat + "\"微信账号登录");
                    }
                    // Overwrites the field even when the value is empty; a non-empty number shows
                    // the switch row and becomes the only number sendCode accepts in the style 2
                    // screen.
                    phoneNumber = data.optString("phone");
                    if (phoneNumber != null && phoneNumber.length() > 0) {
                        switchStyleLayout.setVisibility(View.VISIBLE);
                    }
                    AppConfig.checkConfig();
                    refuseContent = data.optString("refuse_content");
                }
            });
        } else if (style == 2) {
            tipTextView.setVisibility(View.GONE);
            phoneLoginLayout.setVisibility(View.VISIBLE);
            logoImageView.setVisibility(View.GONE);
            loginTitleView.setText("登录");
            copyEmailLayout.setVisibility(View.VISIBLE);
            // The existing RelativeLayout params get a CENTER_HORIZONTAL rule and are set back on
            // the view so the change takes effect.
            RelativeLayout.LayoutParams  layoutParams = (RelativeLayout.LayoutParams) copyEmailLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            copyEmailLayout.setLayoutParams(layoutParams);
            changeDeviceLayout.setVisibility(View.GONE);
            if (imageUrl != null && imageUrl.length() > 0) {
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.default_head_img);
                options.transforms(new RoundedCorners(AndroidUtils.dpToPx(30 , this)));
                Glide.with(this).
                        load(imageUrl).apply(options).into(avatarImageView);
            }
            // Focus goes to the phone field so typing can start at once.
            AndroidUtils.focusEditText(this, phoneEditText);
        }
    }

    public final void startWechatLogin() {
        // Set before handing off to WeChat so that onResume finishes the login when the app
        // returns.
        pendingWechatAuth = true;
        WeChatShare.login(this, this.selected);
    }

    public final void loginWithCode() {
        final String phone = phoneEditText.getText().toString();
        String code = codeEditText.getText().toString();
        // Empty phone is checked before empty code, so only one toast shows.
        if (phone.length() == 0) {
            AndroidUtils.showToast("请输入手机号码", this);
            return;
        } else if (code.length() == 0) {
            AndroidUtils.showToast("请输入手机验证码", this);
            return;
        }

        ApiClient.getInstance(this).loginSms(code, phone, new JsonCallback() {
            @Override
            public void onFailure(Object response) {
                AndroidUtils.showToast("登录失败", loginActivity.this);
            }

            @Override
            public void onSuccessJson(Object response, JSONObject json) {
                int resultCode = json.optInt("code");
                // On code 1 with non-empty data, the typed phone is stored on the account before
                // updateFromResponse reads the rest of the raw response.
                if (resultCode == 1) {
                    JSONObject data = json.optJSONObject("data");
                    if (data == null || data.length() <= 0) {
                        AndroidUtils.showToast("数据异常，登录失败", loginActivity.this);
                        return;
                    }
                    UserAccount account = UserAccount.getInstance(loginActivity.this);
                    account.phoneNumber = phone;
                    account.updateFromResponse((Response<Object>)response);
                    AndroidUtils.showToast("登录成功", loginActivity.this);
                    Intent intent = new Intent(loginActivity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and finishes the
                    // activities above it, including this one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Coming from the red bag tab, a user with newPeopleFlag 1 lands on
                    // tabZhuanzhuan; anyone else lands on tabShoujinbi, and the stored
                    // redbagtoLogin flag is reset to 0.
                    if (selected == MainActivity.tabRedBag) {
                        if (account.newPeopleFlag == 1) {
                            selected = MainActivity.tabZhuanzhuan;
                        } else {
                            getSharedPreferences("newerRegBag", Context.MODE_PRIVATE).edit().putInt("redbagtoLogin", 0).commit();
                            selected = MainActivity.tabShoujinbi;
                        }
                    }
                    intent.putExtra("selected", selected);
                    startActivity(intent);
                } else {
                    // For other codes, the server's message is shown, with the fixed text as
                    // fallback.
                    AndroidUtils.showMessage(loginActivity.this, json, "登录失败");
                }
            }
        });


    }

    //发送验证码
    public final void sendCode() {
        String phone = phoneEditText.getText().toString();
        if (phone.length() <= 0) {
            AndroidUtils.showToast("请输入手机号码", this);
            return;
        } else if (!phone.equals(phoneNumber) && !AppConfig.debugMode) {
            AndroidUtils.showToast("请输入正确的手机号码", this);
            return;
        }
        // Country code is fixed at 86, and the countdown starts without waiting for the send
        // result.
        smsSender.sendCode("86", phone);
        startCountdown();
    }


    /**
     * The button stays disabled for the whole countdown. The first tick comes after one second and
     * shows 60, then 59 and so on; the tick that finds 0 posts the stop message and cancels the
     * timer, so the button is re-enabled after about 61 seconds.
     */
    public final void startCountdown() {
        sendCodeButton.setEnabled(false);
        countdown = 60;
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so every view change goes through uiHandler.
                    if (countdown == 0) {
                        uiHandler.sendEmptyMessage(stopCountDownMessage);
                        cancelCountdown();
                    } else {
                        uiHandler.obtainMessage(continueCountDownMessage, countdown, 0).sendToTarget();
                        countdown--;
                    }
                }
            };
        }
        if (countdownTask != null && countdownTimer != null) {
            countdownTimer.schedule(this.countdownTask, 1000, 1000);
        }
    }

    /**
     * Does nothing when no countdown is active; both fields are set to null so startCountdown
     * builds new ones.
     */
    public final void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
    }

    //UI回调
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == continueCountDownMessage) {    //Continue CountDown
                // %02d pads to two digits, e.g. 5 shows as "05".
                sendCodeButton.setText(String.format("重新获取 %02d", msg.arg1));
                sendCodeButton.setTextColor(Color.parseColor("#cccccc"));
            } else if (msg.what == stopCountDownMessage) {
                sendCodeButton.setText("获取验证码");
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.main_color_blue));
            } else if (msg.what == sendCodeSuccessMessage) {
                AndroidUtils.showToast("发送成功", loginActivity.this);
                AndroidUtils.focusEditText(loginActivity.this, codeEditText);
            } else if (msg.what == sendCodeFailedMessage) {
                AndroidUtils.showToast("发送失败", loginActivity.this);
            } else if (msg.what == WX_LOGIN_STATUS_UPDATE) {
                UserAccount account = UserAccount.getInstance(loginActivity.this);
                // A new device whose account has no phone number goes to the binding screen with
                // the tab, and the navigation to the main screen is skipped.
                if (newDevice == 1) {
                    String phone = account.phoneNumber;
                    if (phone == null || phone.length() == 0) {
                        Intent intent = new Intent(loginActivity.this, changePhoneActivity.class);
                        intent.putExtra("title", "绑定手机号");
                        intent.putExtra("isLoginBind", true);
                        intent.putExtra("selected", selected);
                        startActivity(intent);
                        return;
                    }
                }
                AndroidUtils.showToast("登录成功", loginActivity.this);
                Intent intent = new Intent(loginActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same tab remapping as in the phone-code login.
                if (selected == MainActivity.tabRedBag) {
                    if (account.newPeopleFlag == 1) {
                        selected = MainActivity.tabZhuanzhuan;
                    } else {
                        getSharedPreferences("newerRegBag", Context.MODE_PRIVATE).edit().putInt("redbagtoLogin", 0).commit();
                        selected = MainActivity.tabShoujinbi;
                    }
                }
                intent.putExtra("selected", selected);
                startActivity(intent);
            } else if (msg.what == WX_LOGIN_STATUS_FAILED) {
                AndroidUtils.showToast("登录失败", loginActivity.this);
            } else if (msg.what == WX_LOGIN_STATUS_SHOWWAITDIALOG) {
                // Requested by the worker thread's first message; the network callbacks dismiss it
                // directly.
                LoadingDialog.showShared(loginActivity.this);
            } else if (msg.what == showServerMsgMessage) {
                String msgStr = msg.getData().getString("msg");
                AndroidUtils.showToast(msgStr, loginActivity.this);
            }
        }
    };

    public final void loginWithWechatCode() {
        WeChatShare wechatShare = WeChatShare.getInstance(this);
        // With no code stored from the WeChat round trip, the stored authError text is shown and
        // nothing is sent.
        if (wechatShare.weChatCode == null || wechatShare.weChatCode.length() == 0) {
            AndroidUtils.showToast(wechatShare.authError, this);
            return;
        }
        final String code = wechatShare.weChatCode;
        // The request starts on a background thread, so the wait dialog is requested through
        // uiHandler rather than shown directly.
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                // 开始登录，显示等待
                uiHandler.sendEmptyMessage(WX_LOGIN_STATUS_SHOWWAITDIALOG);
                ApiClient.getInstance(loginActivity.this).loginWechat(code, new JsonCallback() {
                    @Override
                    public void onFailure(Object response) {
                        LoadingDialog.dismissShared();
                        uiHandler.sendEmptyMessage(WX_LOGIN_STATUS_FAILED);
                    }
                    @Override
                    public void onSuccessJson(Object response, JSONObject json) {
                        LoadingDialog.dismissShared();
                        int resultCode = json.optInt("code");
                        if (resultCode == 1) {
                            UserAccount account = UserAccount.getInstance(loginActivity.this);
                            account.updateFromResponse((Response<Object>)response);
                            uiHandler.sendEmptyMessage(WX_LOGIN_STATUS_UPDATE);
                        } else {
                            // When the code is not 1, the server's message is handed to the UI
                            // thread in a Bundle under "msg".
                            String msg = json.optString("msg");
                            Message msgMessage = new Message();
                            msgMessage.what = showServerMsgMessage;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg", msg);
                            msgMessage.setData(bundle);
                            uiHandler.sendMessage(msgMessage);
                        }
                    }
                });
            }
        });
        t1.start();
    }
    //跳转到登陆页面
    public static boolean startLoginIfLoggedOut(Activity activity, int selected) {
        UserAccount account = UserAccount.getInstance(activity);
        if (account.isLoggedIn) {
            return false;
        }
        Intent intent = new Intent(activity, loginActivity.class);
        intent.putExtra("selected", selected);
        activity.startActivity(intent);
        return true;
    }
}

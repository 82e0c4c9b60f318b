/*
 * Shows the WeChat profile stored in UserAccount and lets the user move the account to a different
 * WeChat login. A tap on the change button opens a confirm dialog. Confirming sets waitForWechat
 * and starts the WeChat login through WeChatShare. When the activity resumes, it refreshes the
 * profile views and, if the flag is set, clears it and sends the new authorization code to the
 * server through rebindWechat. A successful reply is written to UserAccount and shown by
 * refreshProfile.
 */
package com.eltenex.bubbleforfun.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.share.WeChatShare;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import retrofit2.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class wechatActivity extends CustomBaseActivity {
    public ImageView avatarView;
    public TextView nameText;
    public TextView changeWechatButton;
    /**
     * Set just before leaving for the WeChat login, so onResume knows to run rebindWechat when the
     * user returns.
     */
    public boolean waitForWechat = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayoutAddContentView(getLayoutInflater().inflate(R.layout.activity_wechat, null, false));
        setTitleText("微信");
        initViews();
    }

    public final void initViews() {
        avatarView = (ImageView) findViewById(R.id.wechatAvatar);
        nameText = (TextView) findViewById(R.id.name);
        changeWechatButton = (TextView) findViewById(R.id.changewx);
        // Clicks go to this activity's onClick override, which lets the base class handle the view
        // first.
        changeWechatButton.setOnClickListener(this);
    }

    public final void rebindWechat() {
        WeChatShare share = WeChatShare.getInstance(this);
        String code = share.weChatCode;
        // Without a code from the login there is no request; the WeChatShare authError text is
        // shown instead.
        if (code == null || code.length() == 0) {
            AndroidUtils.showToast(share.authError, this);
            return;
        }
        ApiClient.getInstance(this).switchWechatLogin(share.weChatCode, new JsonCallback() {
            @Override
            public void onFailure(Object result) {
                AndroidUtils.showToast("换绑微信失败", wechatActivity.this);
            }

            @Override
            public void onSuccessJson(Object result, JSONObject response) {
                Response apiResponse = (Response) result;
                // The body is rebuilt from the Retrofit response as a Map; the response parameter
                // is ignored.
                JSONObject body = new JSONObject((Map) apiResponse.body());
                int resultCode = body.optInt("code");
                // Only code 1 is a success; without data or weixin_user, the success toast still
                // appears but the account is not changed.
                if (resultCode == 1) {
                    JSONObject data = body.optJSONObject("data");
                    if (data != null) {
                        JSONObject weixinUser = data.optJSONObject("weixin_user");
                        if (weixinUser != null) {
                            UserAccount account = UserAccount.getInstance(wechatActivity.this);
                            account.weixinId = weixinUser.optString("unionid");
                            account.weixinAvatar = weixinUser.optString("headimgurl");
                            account.userName = weixinUser.optString("nickname");
                            // Unlike the bind in userInfoActivity, both userName and
                            // weixinNickname receive the nickname here.
                            account.weixinNickname = weixinUser.optString("nickname");
                            account.weixinSex = weixinUser.optString("sex");
                            account.weixinOpenId = weixinUser.optString("openid");
                            account.save();
                            // Redraws the avatar and name from the account that was just saved.
                            refreshProfile();
                        }
                    }
                    AndroidUtils.showToast("换绑成功", wechatActivity.this);
                } else {
                    String message = body.optString("msg");
                    if (message == null || message.length() == 0) {
                        message = "换绑微信失败";
                    }
                    AndroidUtils.showToast(message, wechatActivity.this);
                }
            }
        });
    }

    public final void refreshProfile() {
        UserAccount account = UserAccount.getInstance(this);
        String avatar = account.getAvatarUrl();
        int genderCode = account.gender;
        int placeholderId = R.drawable.default_male_avatar;
        // Gender code 1 selects the male placeholder; every other code, including an unset one,
        // selects the female placeholder.
        if (genderCode != 1) {
            placeholderId = R.drawable.default_female_avatar;
        }
        // With no avatar URL, no load is started and the view keeps whatever image it already
        // shows.
        if (avatar != null && avatar.length() > 0) {

            RequestOptions options = new RequestOptions();
            options.placeholder(placeholderId);
            // The corner radius is 30 dp converted to pixels for the current display.
            options.transforms(new RoundedCorners(AndroidUtils.dpToPx(30.0F,this)));
            Glide.with(this)
                    .load(avatar).apply(options).into(avatarView);
        }
        nameText.setText(account.getDisplayName());
    }

    public final void launchWechatLogin() {
        waitForWechat = true;
        WeChatShare.login(this, 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.changewx) {
            EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_WECHAT);
            // des1 and des2 are the two text lines of the dialog; a JSONException here is only
            // printed, and the dialog still opens.
            JSONObject popData = new JSONObject();
            try {
                popData.put("des1", "换绑后原微信无法使用");
                popData.put("des2", "换绑后，旧微信账号不能再登录及绑定泡泡乐玩账号，请谨慎操作。");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PopupManager pop = new PopupManager();
            pop.showTwoLineDialog(wechatActivity.this,popData,new PopupManager.PopupCallback(){

                @Override
                public void onConfirm() {
                    EventLogger.logEvent(wechatActivity.this, AppConfig.ClickEvent.CHANGE_WECHAT_CONFIRM);
                    // Only confirmation starts the login; cancelling just logs the event.
                    launchWechatLogin();
                }

                @Override
                public void onCancel() {
                    EventLogger.logEvent(wechatActivity.this, AppConfig.ClickEvent.CHANGE_WECHAT_CANCEL);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The profile is redrawn on every resume, while the rebind runs only once per login
        // attempt because the flag is cleared first.
        refreshProfile();
        if (!waitForWechat)
            return;
        waitForWechat = false;
        rebindWechat();
    }
}

/*
 * Shows the signed-in user's account details as a list and routes taps on its rows to the screens
 * that edit them. onCreate builds the row list and adapter and wires the ListView. Every onResume
 * rebuilds the rows from the shared UserAccount and ConfigManager instances through populateItems,
 * and can also run bindWechat. bindWechat sends the code held by WeChatShare to the server and
 * stores the returned WeChat profile in UserAccount.
 */
package com.eltenex.bubbleforfun.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.EventLogger;
import app.account.AccountEntry;
import app.account.ProfileAdapter;
import app.account.UserAccount;
import app.config.ConfigManager;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.share.WeChatShare;
import app.util.AndroidUtils;
import app.util.AppConfig;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.R;

import retrofit2.Response;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class userInfoActivity extends CustomBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Created as a LinkedList in onCreate and refilled in place by populateItems, which casts it
     * back to LinkedList for the adapter, so it must stay a LinkedList.
     */
    public List<AccountEntry> infoItems;
    public ProfileAdapter adapter = null;
    public ListView listView;
    /**
     * Checked and cleared by onResume; when it is true, the next resume makes exactly one
     * bindWechat call.
     */
    public boolean pendingBind = false;

    public final void bindWechat() {
        WeChatShare share = WeChatShare.getInstance(this);
        String code = share.weChatCode;
        // A missing or empty authorization code sends no request; the authError text from the same
        // WeChatShare instance is shown instead.
        if(code==null||code.length() ==0){
            AndroidUtils.showToast(share.authError,this);
            return;
        }
        ApiClient.getInstance(this).bindWechat(share.weChatCode, new JsonCallback(){
            @Override
            public void onFailure(Object result){
                AndroidUtils.showToast("绑定微信失败",userInfoActivity.this);
            }
            @Override
            public void onSuccessJson(Object result, JSONObject json) {
                Response response = (Response) result;
                // The body is rebuilt from the Retrofit response, which this code expects to be a
                // Map; the json parameter is not read here.
                JSONObject body = new JSONObject((Map) response.body());
                int resultCode = body.optInt("code");
                // Only code 1 counts as success; the success toast appears even when data or
                // weixin_user is absent, and in that case the stored account is left as it was.
                if(resultCode==1){
                    JSONObject data = body.optJSONObject("data");
                    if(data!=null){
                        JSONObject weixinUser = data.optJSONObject("weixin_user");
                        if(weixinUser!=null){
                            UserAccount account = UserAccount.getInstance(userInfoActivity.this);
                            account.weixinId = weixinUser.optString("unionid");
                            account.weixinAvatar = weixinUser.optString("headimgurl");
                            // The account's userName is overwritten with the WeChat nickname.
                            account.userName = weixinUser.optString("nickname");
                            account.weixinSex = weixinUser.optString("sex");
                            account.weixinOpenId = weixinUser.optString("openid");
                            account.save();
                            // Rebuilds the rows so the list shows the account that was just saved.
                            populateItems();
                        }
                    }
                    AndroidUtils.showToast("绑定成功", userInfoActivity.this);
                }else {
                    String message = body.optString("msg");
                    // An empty or absent server message falls back to the generic bind-failure
                    // text.
                    if(message==null||message.length()==0){
                        message ="绑定微信失败";
                    }
                    AndroidUtils.showToast(message, userInfoActivity.this);
                }
            }
        });
    }
    public final void populateItems() {
        // Clearing first keeps the repeated calls from onResume and bindWechat from stacking
        // duplicate rows.
        if (infoItems.size() > 0)
            infoItems.clear();
        UserAccount account = UserAccount.getInstance(this);
        ConfigManager configManager = ConfigManager.getInstance(this);

        infoItems.add(new AccountEntry());
        infoItems.add(new AccountEntry("我的邀请码", 0, account.getInviteCodeOrDefault(), 2, true, null));
        infoItems.add(new AccountEntry("微信账号", 0, "", 1, true, null));
        infoItems.add(new AccountEntry("性别", 0, account.getGenderText(), 1, true, null));
        // birthday is kept in seconds and scaled to milliseconds for formatting, e.g. 946684800
        // becomes 946684800000.
        infoItems.add(new AccountEntry("出生年份", 0, AndroidUtils.formatYear(account.birthday*1000L), 1, !configManager.isEnabled(), null));
        // When the config flag is enabled, the list stops after the birth year row with five
        // entries; otherwise four more rows follow, for nine in all.
        if(!configManager.isEnabled()) {
            infoItems.add(new AccountEntry("我的邀请人", 0, account.getInviterOrDefault(), 2, false, null));
            infoItems.add(new AccountEntry());
            String phoneStatus = "待绑定";
            String phoneNumber = account.phoneNumber;
            // The phone row shows the bound status text whenever a non-empty number is stored;
            // onItemClick later branches on this subtitle.
            if(phoneNumber!=null&&phoneNumber.length()>0){
                phoneStatus ="已绑定";
            }
            infoItems.add(new AccountEntry("手机号", 0, phoneStatus, 1, true, null));
            infoItems.add(new AccountEntry("更换手机设备", 0, "", 1, false, null));
        }
        adapter.setEntries((LinkedList<AccountEntry>) infoItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayoutAddContentView(getLayoutInflater().inflate(R.layout.activity_my_info, null, false));
        setTitleText("我的账号");
        this.infoItems = new LinkedList<AccountEntry>();
        // The adapter gets the same list instance that populateItems later clears and refills.
        this.adapter = new ProfileAdapter((LinkedList<AccountEntry>) infoItems,
                LayoutInflater.from(this));
        setupListView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        String title = "", subTitle = "";


        // The position is checked against the list size; a click outside it leaves the title
        // empty, and the method returns below.
        if (index < infoItems.size()) {
            AccountEntry entry = infoItems.get(index);
            title =  entry.title;
            subTitle = entry.subtitle;
        }
        // Rows are matched by title text, so a row without a title, or one whose title has no case
        // below, such as the invite code rows, does nothing.
        if (title == null || title.length() == 0)
            return;
        Intent intent = null;
        switch (title) {
            case "微信账号":

                EventLogger.logEvent(this, AppConfig.ClickEvent.WECHAT_ACCOUNT_ITEM);
                Intent toWechat = new Intent(this, wechatActivity.class);
                startActivity(toWechat);
                break;
            // Gender and birth year both open writeUserInfoActivity, which edits the two together.
            case "性别":
                EventLogger.logEvent(this, AppConfig.ClickEvent.GENDER_ITEM);
                intent = new Intent(this, writeUserInfoActivity.class);
                startActivity(intent);
                break;
            case "出生年份":
                EventLogger.logEvent(this, AppConfig.ClickEvent.BIRTH_YEAR_ITEM);
                intent = new Intent(this, writeUserInfoActivity.class);
                startActivity(intent);
                break;
            case "手机号":
                EventLogger.logEvent(this, AppConfig.ClickEvent.PHONE_ITEM);
                // The unbound subtitle opens changePhoneActivity with a title extra; any other
                // subtitle opens phoneNumberActivity.
                if(subTitle.equals("待绑定")){
                    intent = new Intent(this, changePhoneActivity.class);
                    intent.putExtra("title", "绑定手机号");
                    startActivity(intent);
                }else {
                    intent = new Intent(this, phoneNumberActivity.class);
                    startActivity(intent);
                }
                break;
            case "更换手机设备":
                EventLogger.logEvent(this, AppConfig.ClickEvent.CHANGE_DEVICE_ITEM);
                intent = new Intent(this, changedevice_guid_activity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilling on every resume picks up changes saved by screens opened from this list, such
        // as writeUserInfoActivity.
        populateItems();
        if(!pendingBind){
            return;
        }
        // The flag is cleared before binding, so a later resume does not send the same code again.
        pendingBind = false;
        bindWechat();

    }

    /**
     * Depends on the inflated layout and on the adapter built in onCreate, which is why onCreate
     * calls it last.
     */
    public final void setupListView() {
        this.listView = ((ListView) findViewById(R.id.info));
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }
}

/*
 * Runs a withdrawal page that lists withdrawal amounts from ConfigManager, shows the user's cash,
 * gold and WeChat binding, and sends the chosen amount to the server. The chosen amount is tracked
 * twice, in selectedIndex and in each CashItem's selected flag. onCreate, initViews, onItemClick
 * and withdraw keep the two in step. Binding WeChat takes two steps: requestWechatLogin sets
 * pendingBind and starts the WeChat login, then the next onResume sends the returned code through
 * bindWechat. Two one-time guide overlays are driven by SharedPreferences flags. The first points
 * at the withdraw button and calls withdraw; the result popup then shows the second guide, and a
 * timer keeps that guide lined up with the popup's action button.
 */
package com.eltenex.bubbleforfun.MyMoney;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EventLogger;
import app.account.UserAccount;
import app.config.ConfigManager;
import app.net.ApiClient;
import app.net.JsonCallback;
import app.records.CashAdapter;
import app.records.CashItem;
import app.share.WeChatShare;
import app.util.AndroidUtils;
import app.util.AppConfig;
import app.util.PopupManager;

import com.eltenex.bubbleforfun.BaseCustomActivity.CustomBaseActivity;
import com.eltenex.bubbleforfun.MainActivity;
import com.eltenex.bubbleforfun.R;
import com.eltenex.bubbleforfun.commonUI.MyGridView;
import com.eltenex.bubbleforfun.login.loginActivity;
import com.squareup.picasso.Picasso;

import retrofit2.Response;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class takeCashPageActivity extends  CustomBaseActivity implements AdapterView.OnItemClickListener {
    public MyGridView gridView;
    /**
     * Holds the same CashItem objects as ConfigManager.withdrawItems, because addAll copies
     * references. Selected flags written here therefore land on those shared objects.
     */
    public LinkedList<CashItem> items;
    public CashAdapter adapter = null;
    public TextView totalText;
    public TextView balanceText;
    public TextView goldText;
    public ImageView avatarView;
    public TextView nicknameView;
    public ImageView bindIconView;
    public LinearLayout wechatLayout;
    public TextView withdrawButton;
    public TextView descText;

    public PopupManager popupManager;

    /**
     * Set just before leaving for the WeChat login, so that the next onResume knows to run
     * bindWechat exactly once.
     */
    public boolean pendingBind;
    /**
     * Index into items of the amount to withdraw. Index 0 is blocked whenever cashNewUserState is
     * 0.
     */
    public int selectedIndex = 0;

    /**
     * Per-instance guards that stop either guide overlay from being added twice while the activity
     * lives.
     */
    public boolean guideShown;
    public View secondGuideView;
    public boolean secondGuideShown;
    public Timer refreshTimer;
    public TimerTask refreshTask;
    /**
     * Message code the timer task posts. refreshHandler only acts on messages with this code.
     */
    public static int refreshWhat =  1;

    /**
     * Created on the main thread, so it hands timer ticks from the Timer's background thread back
     * to the UI thread before any views are touched.
     */
    public Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == refreshWhat) {
                positionSecondGuide();
            }
        }
    };

    public final void requestWechatLogin() {
        pendingBind = true;
        WeChatShare.login(this, 0);
    }

    @Override
    public void onClick(View view) {
        // When the user is logged out this starts login and ignores the click entirely, including
        // the base class handling.
        if (loginActivity.startLoginIfLoggedOut(this, MainActivity.tabMypage)) {
            return;
        }

        UserAccount user = UserAccount.getInstance(this);

        super.onClick(view);
        switch (view.getId()) {
            case R.id.withdrawBtn:
                EventLogger.logEvent(this, AppConfig.ClickEvent.WITHDRAW_CLICK);
                withdraw();
                break;
            case R.id.wechatLayout:
                // Tapping the WeChat row only starts a login while no binding exists; once bound,
                // the tap does nothing.
                if (!user.hasWeixinBinding()) {
                    requestWechatLogin();
                }
                break;
            case R.id.recordTV:
                EventLogger.logEvent(this, AppConfig.ClickEvent.RECORD_CLICK);
                Intent intent = new Intent(this, takeCashRecordActivity.class);
                intent.putExtra("title", "提现记录");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = this.getLayoutInflater();
        View cashView = inflater.inflate(R.layout.take_cash_activity, null, false);

        this.LinearLayoutAddContentView(cashView);
        setTitleText("微信提现");

        TextView recordTV = new TextView(this);
        recordTV.setText("提现记录");
        recordTV.setTextColor(getResources().getColor(R.color.general_gray));
        recordTV.setTextSize(16);
        recordTV.setId(R.id.recordTV);
        recordTV.setOnClickListener(this);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addRightView(recordTV, layout);

        Intent intent = getIntent();
        // Caller may preselect an amount through the "selected" extra; otherwise the first item is
        // chosen.
        selectedIndex = intent.getIntExtra("selected", 0);
        UserAccount user = UserAccount.getInstance(this);

        // the first item can't be preselected once the new-user withdrawal is used up
        if (selectedIndex == 0 && user.cashNewUserState == 0) {
            selectedIndex = 1;
        }

        popupManager = new PopupManager();
        // Must run after selectedIndex is settled, because initViews marks the matching item as
        // selected.
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards against positions past the end of the list before items.get is called.
        if (position >= items.size()) {
            return;
        }

        CashItem item = items.get(position);

        UserAccount user = UserAccount.getInstance(this);
        // Same rule as onCreate: the first item cannot be picked once cashNewUserState is 0, so
        // the tap is ignored and the current selection stays.
        if (position == 0 && user.cashNewUserState == 0) {
            return;
        }

        selectedIndex = position;

        // Clears every flag before setting the new one, so exactly one item stays selected.
        for (int i = 0; i < items.size(); ++i) {
            CashItem aItem = items.get(i);

            if (aItem.selected == 1) {
                aItem.selected = 0;
            }
        }

        item.selected = 1;

        Map<String, String> map = new HashMap<String, String>();
        map.put("des", String.valueOf(item.amount));

        EventLogger.logEvent(this, AppConfig.ClickEvent.ITEM_CLICK, map);

        // Passing the list back to the adapter is what redraws the grid with the new selection.
        adapter.setItems(items);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes on every resume so that balance or binding changes made elsewhere show up.
        updateViews();

        if (!pendingBind) {
            return;
        }

        pendingBind = false;

        bindWechat();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the repeating guide-alignment ticks so they cannot fire after the page is gone.
        cancelRefreshTimer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
       // Runs on every focus change, but both guides are gated by preference flags, and
       // positioning returns early when no second guide exists.
       showFirstGuide();
       positionSecondGuide();
    }

    public final void bindWechat() {
        final WeChatShare share = WeChatShare.getInstance(this);
        // A missing or empty code means WeChat authorisation did not complete; the stored
        // authError text is shown instead of calling the server.
        if (share.weChatCode == null || share.weChatCode.length() == 0) {
            AndroidUtils.showToast(share.authError, this);
            return;
        }

        String code = share.weChatCode;

        ApiClient client = ApiClient.getInstance(this);
        client.bindWechat(code, new JsonCallback() {
            @Override
            public void onFailure(Object result) {
                AndroidUtils.showToast("绑定微信失败", takeCashPageActivity.this);
            }

            @Override
            public void onSuccessJson(Object result, JSONObject json) {
                Response response = (Response)result;

                // The server's result code is read from the Retrofit response body, treated as a
                // Map, rather than from the json argument.
                JSONObject body = new JSONObject((Map)response.body());
                int code = body.optInt("code");

                // Code 1 means success. WeChat profile fields are copied onto the account and
                // saved, but only when both data and weixin_user are present; the success toast is
                // shown either way.
                if (code == 1) {
                    JSONObject data = body.optJSONObject("data");
                    if (data != null) {
                        JSONObject userInfo = data.optJSONObject("weixin_user");
                        if (userInfo != null) {
                            UserAccount user = UserAccount.getInstance(takeCashPageActivity.this);
                            user.weixinId = userInfo.optString("unionid");
                            user.weixinAvatar = userInfo.optString("headimgurl");
                            user.weixinNickname = userInfo.optString("nickname");
                            user.weixinSex = userInfo.optString("sex");
                            user.weixinOpenId = userInfo.optString("openid");
                            user.save();

                            updateViews();
                        }
                    }
                    AndroidUtils.showToast("绑定成功", takeCashPageActivity.this);
                } else {
                    String msg = body.optString("msg");
                    // Falls back to a fixed failure text when the server sends no message.
                    if (msg == null || msg.length() == 0) {
                        msg = "绑定微信失败";
                    }
                    AndroidUtils.showToast(msg, takeCashPageActivity.this);
                }
            }
        });
    }

    public final void showFirstGuide() {
        final SharedPreferences prefs = getSharedPreferences("newerRegBag", MODE_PRIVATE);
        int showGuide = prefs.getInt("gotoTakeMoneyPage_showGuid", 0);

        if (showGuide == 0) {
            return;
        }

        // The flag is cleared before the overlay is built, so the guide appears at most once even
        // if the app restarts.
        prefs.edit().putInt("gotoTakeMoneyPage_showGuid", 0).commit();

        if (guideShown) {
            return;
        }

        guideShown = true;
        LayoutInflater inflater = this.getLayoutInflater();
        final View guideView = inflater.inflate(R.layout.custom_small_popup, null, false);
        // swallow touches so the page below can't be used while the guide is shown
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Window coordinates of the withdraw button let the guide's text sit exactly over it.
        int loc[] = new int[2];
        withdrawButton.getLocationInWindow(loc);
        final int left = loc[0];
        final int top = loc[1];
        final int height = withdrawButton.getHeight();
        final int width = withdrawButton.getWidth();

        TextView text = (TextView)guideView.findViewById(R.id.smallPopupTV);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)text.getLayoutParams();
        layout.leftMargin = left;
        // Converts the button's top into a margin from the screen bottom. For example, a screen
        // height of 1920 with top 1500 and height 120 gives a bottomMargin of 300, which lines the
        // text's bottom up with the button's bottom.
        layout.bottomMargin = AndroidUtils.getScreenHeight(this) - top - height;
        layout.height = height;
        layout.width = width;
        text.setLayoutParams(layout);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(takeCashPageActivity.this, AppConfig.ClickEvent.GUIDE_CONFIRM_CLICK);


                ViewGroup parent = (ViewGroup)guideView.getParent();
                parent.removeView(guideView);

                // Arms the second guide before withdraw runs. withdraw ends in showResultPopup,
                // which calls showSecondGuide, and that reads this flag.
                prefs.edit().putInt("isShowTakeCashGuid2", 1).commit();

                withdraw();
            }
        });

        ImageView imageView = (ImageView)guideView.findViewById(R.id.smallPopupIV);
        layout = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // Shifts the pointer image 8dp right of the button's left edge.
        layout.leftMargin = left + AndroidUtils.dpToPx(8, this);
        imageView.setLayoutParams(layout);

        ViewGroup.LayoutParams popupLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Adds the overlay over the whole content area on top of the page.
        this.addContentView(guideView, popupLayout);
    }

    public final void showSecondGuide() {
        final SharedPreferences prefs = getSharedPreferences("newerRegBag", MODE_PRIVATE);
        int showGuide = prefs.getInt("isShowTakeCashGuid2", 0);

        if (showGuide == 0) {
            return;
        }

        // Cleared at once, like the first guide's flag, so this overlay is shown only once.
        prefs.edit().putInt("isShowTakeCashGuid2", 0).commit();

        if (secondGuideShown) {
            return;
        }

        secondGuideShown = true;
        LayoutInflater inflater = this.getLayoutInflater();
        secondGuideView = inflater.inflate(R.layout.custom_small_popup1, null, false);
        // Empty listener that swallows touches on the overlay's background, as with the first
        // guide.
        secondGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        TextView text = (TextView)secondGuideView.findViewById(R.id.smallPopupTV1);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent(takeCashPageActivity.this, AppConfig.ClickEvent.SECOND_GUIDE_CLICK);

                // Stops alignment ticks before leaving, since the guide is about to be removed.
                cancelRefreshTimer();

                SharedPreferences prefs = getSharedPreferences("newerRegBag", MODE_PRIVATE);

                // Sets a flag in the same preference file that the main screen's tab can read to
                // show its own guide.
                prefs.edit().putInt("zhuanzhuanpage_popGuid", 1).commit();

                Intent intent = new Intent(takeCashPageActivity.this, MainActivity.class);
                // CLEAR_TOP returns to an existing MainActivity and drops the activities above it,
                // including this page.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selected", MainActivity.tabZhuanzhuan);
                takeCashPageActivity.this.startActivity(intent);

                ViewGroup parent = (ViewGroup)secondGuideView.getParent();
                parent.removeView(secondGuideView);
            }
        });

        ViewGroup.LayoutParams popupLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        this.addContentView(secondGuideView, popupLayout);
        // Position is set by the timer ticks rather than here, because the popup's action button
        // may not be laid out yet.
        startRefreshTimer();
    }

    // keeps the second guide aligned with the popup's button while it is shown
    public final void startRefreshTimer() {
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded and
        // rebuilt on each start.
        cancelRefreshTimer();

        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }

        if (refreshTask == null) {
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    refreshHandler.sendEmptyMessage(refreshWhat);
                }
            };
        }

        if (refreshTask != null && refreshTimer != null) {
            // First tick after 500 ms, then every 500 ms until cancelRefreshTimer is called.
            refreshTimer.schedule(refreshTask, 500, 500);
        }
    }

    public final void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    public final void positionSecondGuide() {
        // Nothing to place until showSecondGuide has built the overlay and the popup has exposed
        // its action button.
        if (secondGuideView == null) {
            return;
        }

        TextView actionView = popupManager.actionView;

        if (actionView == null) {
            return;
        }

        int loc[] = new int[2];
        actionView.getLocationInWindow(loc);
        final int left = loc[0];
        final int top = loc[1];
        final int width = popupManager.actionView.getWidth();
        final int height = popupManager.actionView.getHeight();

        TextView text = (TextView)secondGuideView.findViewById(R.id.smallPopupTV1);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)text.getLayoutParams();
        // Places the guide text 27dp above the action button. For example, top 900 at a density of
        // 3 gives 81 px, so topMargin becomes 819.
        layout.topMargin = top - AndroidUtils.dpToPx(27, this);
        layout.leftMargin = left;
        layout.width = width;
        layout.height = height;
        text.setLayoutParams(layout);

        ImageView imageView = (ImageView)secondGuideView.findViewById(R.id.smallPopupIV1);
        layout = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
        // Pointer image starts 5dp left of the button.
        layout.leftMargin = left - AndroidUtils.dpToPx(5, this);
        imageView.setLayoutParams(layout);
    }

    public final void withdraw() {
        final UserAccount user = UserAccount.getInstance(this);

        // Relies on selectedIndex pointing inside items.
        final CashItem item = items.get(selectedIndex);

        // The balance is checked on the device first; if it is short, a popup prompting the user
        // to earn more is shown and no request is sent.
        if (item.amount > user.balance) {
            showResultPopup("余额不足", "去赚钱", "您的现金余额不足，继续赚钱再来提现吧", R.drawable.need_make_money_popup_img);
            return;
        }

        ApiClient client = ApiClient.getInstance(this);
        client.withdrawToWechat(item.amount, new JsonCallback() {
            @Override
            public void onFailure(Object result) {
                AndroidUtils.showToast("提现失败", takeCashPageActivity.this);
            }

            @Override
            public void onSuccessJson(Object result, JSONObject json) {
                int code = json.optInt("code");
                if (code == 1) {
                    // Deducts the amount on the device instead of fetching the balance again.
                    user.balance -= item.amount;

                    // A successful withdrawal of the first item while cashNewUserState is 1 uses
                    // that item up. The state drops to 0 and the selection moves to index 1,
                    // matching the rule in onCreate and onItemClick.
                    if (selectedIndex == 0 && user.cashNewUserState == 1) {
                        user.cashNewUserState = 0;
                        // the first item can't stay selected once the new-user withdrawal is used up
                        item.selected = 0;
                        selectedIndex = 1;
                        items.get(selectedIndex).selected = 1;
                    }

                    user.save();

                    updateViews();
                    adapter.setItems(items);

                    // Uses the captured item, so the popup shows the amount actually withdrawn
                    // even if the selection has just moved. An amount of 0.3 is shown as "0.30元".
                    showResultPopup(String.format("%.02f元", item.amount), "继续赚钱", "余额提现成功，将在1-3个工作日内提现到你的钱包", R.drawable.popup_success);
                } else {
                    AndroidUtils.showMessage(takeCashPageActivity.this, json, "提现失败");
                }
            }
        });
    }

    public final void updateViews() {
        UserAccount user = UserAccount.getInstance(this);

        // Gold is converted to cash through computeRatio and added to the cash balance. A
        // converted 1.5 plus a balance of 2.25 shows a total of 3.75.
        double gold = AndroidUtils.computeRatio(user.gold, this);
        double total = gold + user.balance;

        totalText.setText(String.format("%.02f", total));
        balanceText.setText(String.format("%.02f", user.balance));
        goldText.setText(String.valueOf(user.gold));

        ConfigManager mgr = ConfigManager.getInstance(this);
        descText.setText(mgr.withdrawDesc);

        //update weixin
        if (user.hasWeixinBinding()) {
            avatarView.setVisibility(View.VISIBLE);

            String avatarUrl = user.getAvatarUrl();
            if (avatarUrl != null && avatarUrl.length() > 0) {
                Picasso.with(this).load(avatarUrl).into(avatarView);
            } else {
                avatarView.setImageResource(R.drawable.head_default);
            }

            String nickname = user.weixinNickname;
            if (nickname != null && nickname.length() > 0) {
                nicknameView.setText(user.weixinNickname);
            } else {
                nicknameView.setText(user.getDisplayName());
            }

            bindIconView.setVisibility(View.GONE);
        } else {
            avatarView.setVisibility(View.GONE);
            bindIconView.setVisibility(View.VISIBLE);
            nicknameView.setText("去绑定");
        }
    }

    public final void initViews() {
        gridView = (MyGridView)findViewById(R.id.cashGrid);

        ConfigManager mgr = ConfigManager.getInstance(this);
        items = new LinkedList<CashItem>();
        items.addAll(mgr.withdrawItems);

        // Sets the initial flags from selectedIndex, clearing any flag left over on the shared
        // items.
        for (int i = 0; i < items.size(); ++i) {
            CashItem item = items.get(i);
            if (selectedIndex == i) {
                item.selected = 1;
            } else {
                item.selected = 0;
            }
        }

        adapter = new CashAdapter(items, getLayoutInflater());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        totalText = (TextView)findViewById(R.id.totalCashTV);
        balanceText = (TextView)findViewById(R.id.cashBalanceTV);
        goldText = (TextView)findViewById(R.id.cashGoldTV);
        avatarView = (ImageView)findViewById(R.id.weixinIconIV);
        nicknameView = (TextView)findViewById(R.id.weixinNameTV);
        bindIconView = (ImageView)findViewById(R.id.bindIconIV);
        wechatLayout = (LinearLayout)findViewById(R.id.wechatLayout);
        wechatLayout.setOnClickListener(this);
        withdrawButton = (TextView)findViewById(R.id.withdrawBtn);
        withdrawButton.setOnClickListener(this);
        descText = (TextView)findViewById(R.id.withdrawDescTV);
    }

    /**
     * Builds the popup's settings as JSON keys that PopupManager reads. A JSONException is only
     * printed, so the popup still opens with whichever keys were added.
     */
    public final void showResultPopup(final String title, final String actionText, final String detailDesc, int imgId) {
        JSONObject json = new JSONObject();
        try {
            json.put("headimage", imgId);
            json.put("title", title);
            json.put("des", detailDesc);
            json.put("page", AppConfig.PageType.TAKE_CASH);
            json.put("pos", AppConfig.PosType.TAKE_CASH);
            json.put("btntext", actionText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        popupManager.showImageTimedPopup(this, json, new PopupManager.PopupCallback() {
            @Override
            public void onConfirm() {
                // Confirming the popup returns to MainActivity on the earning tab, closing this
                // page through CLEAR_TOP.
                Intent intent = new Intent(takeCashPageActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("selected", MainActivity.tabZhuanzhuan);
                takeCashPageActivity.this.startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });

        // Called after every result popup, but it only shows the second guide when the first
        // guide's confirm button has set the flag.
        showSecondGuide();
    }


}
